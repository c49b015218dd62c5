package network.amy;

import android.content.Intent;
import android.os.Bundle;

import network.amy.common.ui_items.BaseActivity;
import network.amy.util.helpers.UserHelper;

import unnamed.ActivityPresenter;

/**
 * Logs the user out, then leaves the launcher as the only screen.
 */
public class Exit extends BaseActivity {

    UserHelper userHelper;

    ActivityPresenter prefsHelper;

    /**
     * Reachable without a signed-in user.
     */
    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Also opened from the location rationale before any login; then there is nothing to
        // log out.
        if (prefsHelper.loggedIn().get()) {
            userHelper.logout(this);
        }
        Intent launcher = new Intent(this, Splash_.class);
        launcher.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(launcher);
        finish();
    }
}
