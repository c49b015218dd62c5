/*
 * Dialog button handler that only closes the dialog when one is given; the profile argument is
 * ignored.
 */
package network.amy.profiles;

import android.content.DialogInterface;

class DismissClickListener implements android.content.DialogInterface.OnClickListener {

    DismissClickListener(BaseProfile profile)
    {
    }

    @Override
    public void onClick(DialogInterface dialog, int pos)
    {
        if (dialog != null)
            dialog.dismiss();
    }
}
