package network.amy.react;

import android.os.SystemClock;
import android.widget.Toast;

import com.fleeber.R;

import network.amy.common.ui_items.BaseActivity;

/**
 * A screen whose JS may ask, through MainModule.setConfirmToExit, that Back closes it only when
 * pressed twice within two seconds.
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
}
