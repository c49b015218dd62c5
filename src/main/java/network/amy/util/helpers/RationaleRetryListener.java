/*
 * Dialog OK handler that repeats the coarse and fine location request with code 101. The answer
 * again reaches LocationHelper.onPermissionsResult, which may show the same dialog after another
 * refusal.
 */
package network.amy.util.helpers;

import android.Manifest;
import android.content.DialogInterface;

class RationaleRetryListener implements DialogInterface.OnClickListener {

    final LocationHelper owner;

    RationaleRetryListener(LocationHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        androidx.core.app.ActivityCompat.requestPermissions(owner.activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION}, 101);
    }
}
