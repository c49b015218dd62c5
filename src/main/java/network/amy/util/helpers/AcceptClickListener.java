package network.amy.util.helpers;

import android.content.DialogInterface;

/**
 * Accept button of the location explanation dialog: the location permissions are asked for again,
 * and the answer comes back to onRequestPermissionsResult.
 */
class AcceptClickListener implements DialogInterface.OnClickListener {

    final UserHelper userHelper;

    AcceptClickListener(UserHelper userHelper) {
        this.userHelper = userHelper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        userHelper.requestLocation();
    }
}
