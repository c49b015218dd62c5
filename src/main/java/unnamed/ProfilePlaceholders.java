package unnamed;

import android.app.Activity;
import android.content.Intent;

import network.amy.activities.home.HomeActivity_;

/**
 * Helpers the screens share for profiles and their start screen.
 */
public final class ProfilePlaceholders {

    private ProfilePlaceholders() {
    }

    /**
     * Opens the home screen. With clearTop, screens above an open home screen are closed; with
     * closeCurrent, the given screen is finished.
     */
    public static void show(boolean closeCurrent, boolean clearTop, Activity activity) {
        Intent home = new Intent(activity, HomeActivity_.class);
        if (clearTop) {
            home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        activity.startActivity(home);
        if (closeCurrent) {
            activity.finish();
        }
    }
}
