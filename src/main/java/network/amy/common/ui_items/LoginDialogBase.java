package network.amy.common.ui_items;

import android.content.Intent;

import androidx.fragment.app.DialogFragment;

/**
 * The "please log in" prompt that screens show when a logged-out user tries a feature: it holds
 * the message, and the screen to come back to once logged in.
 */
public abstract class LoginDialogBase extends DialogFragment {

    String message;
    Intent pendingIntent;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPendingIntent(Intent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }
}
