package network.amy.util.helpers;

import android.content.DialogInterface;

/**
 * No button of the location explanation dialog: the login goes on with the location the server
 * finds for the device's address.
 */
class DialogClickListener implements DialogInterface.OnClickListener {

    final UserHelper userHelper;

    DialogClickListener(UserHelper userHelper) {
        this.userHelper = userHelper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        userHelper.loadStoredLocation();
    }
}
