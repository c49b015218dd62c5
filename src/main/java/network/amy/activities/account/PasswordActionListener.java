/*
 * Lets the password field's keyboard action start the login of the EmailLoginActivity this
 * listener was made for.
 */
package network.amy.activities.account;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * The keyboard's done key on the password field logs in.
 */
class PasswordActionListener implements TextView.OnEditorActionListener {

    final EmailLoginActivity activity;

    PasswordActionListener(EmailLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // IME_NULL also covers the enter key; returning true marks the action as handled, and
        // other actions fall through.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
            activity.login();
            return true;
        }
        return false;
    }
}
