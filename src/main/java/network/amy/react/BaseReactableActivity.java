package network.amy.react;

import android.os.SystemClock;
import android.widget.Toast;

import com.facebook.react.ReactInstanceManager;
import com.fleeber.R;

import network.amy.AmyApplication;
import network.amy.common.ui_items.BaseActivity;

/**
 * A screen that hosts React components. It hands itself to the bridge when it comes to the front
 * and takes itself back when it leaves, so that the modules know the current screen. Its JS may
 * ask, through MainModule.setConfirmToExit, that Back closes it only when pressed twice within two
 * seconds.
 */
public abstract class BaseReactableActivity extends BaseActivity {

    private boolean confirmToExit;

    private long lastBackPress;

    public void setConfirmToExit(boolean confirmToExit) {
        this.confirmToExit = confirmToExit;
    }

    @Override
    public void onBackPressed() {
        long now = SystemClock.uptimeMillis();
        if (confirmToExit && (lastBackPress == 0 || now - lastBackPress > 2000)) {
            lastBackPress = now;
            Toast.makeText(this, R.string.press_back_again, Toast.LENGTH_SHORT).show();
            return;
        }
        super.onBackPressed();
    }

    protected ReactInstanceManager getReactInstanceManager() {
        return ((AmyApplication) getApplication()).reactNativeHost.getReactInstanceManager();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getReactInstanceManager().onHostResume(this);
    }

    @Override
    protected void onPause() {
        getReactInstanceManager().onHostPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        getReactInstanceManager().onHostDestroy(this);
        super.onDestroy();
    }
}
