package network.amy.util.helpers;

import android.content.DialogInterface;

/**
 * Every button of the dialog goes on with the location the server finds for the device's address.
 */
class UserDialogClickListener implements DialogInterface.OnClickListener {
    final UserHelper userHelper;

    UserDialogClickListener(UserHelper userHelper) {
        this.userHelper = userHelper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        userHelper.loadStoredLocation();
    }
}
