/*
 * Dialog button handler that closes the dialog when one is given, then asks the profile's follow
 * controller to toggle blocking of that profile.
 */
package network.amy.profiles;

import android.content.DialogInterface;

class BlockClickListener implements android.content.DialogInterface.OnClickListener {

    final BaseProfile profile;

    BlockClickListener(BaseProfile profile)
    {
        this.profile = profile;
    }

    @Override
    public void onClick(DialogInterface dialog, int pos)
    {
        if (dialog != null)
            dialog.dismiss();
        profile.followController.toggleBlock(profile.profileId, profile);
    }
}
