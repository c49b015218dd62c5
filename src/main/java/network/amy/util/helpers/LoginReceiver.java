package network.amy.util.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

/**
 * Receives the "loginChanged" broadcast that UserHelper sends when a login ends, and tells a
 * succeeded login from a cancelled one. The registering screen unregisters it when it is
 * destroyed.
 */
public abstract class LoginReceiver extends BroadcastReceiver {

    public static void register(Context context, LoginReceiver receiver) {
        ContextCompat.registerReceiver(context, receiver, new IntentFilter("loginChanged"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getBooleanExtra("loginSuccessful", false)) {
            onLoginSucceeded(intent, intent.getBooleanExtra("newUser", false));
        } else if (intent.getBooleanExtra("loginCancelled", false)) {
            onLoginCancelled(intent.getBooleanExtra("needsConfirmation", false));
        } else {
            onLoginFailed();
        }
    }

    /**
     * The login data are stored. The intent carries the "locale" of the user and the account
     * extras; newUser is true for an account the login created.
     */
    public abstract void onLoginSucceeded(Intent intent, boolean newUser);

    /**
     * The login was refused or given up; needsConfirmation is true when the account waits for
     * its e-mail confirmation.
     */
    public abstract void onLoginCancelled(boolean needsConfirmation);

    /**
     * A loginChanged broadcast that reports neither outcome.
     */
    public abstract void onLoginFailed();
}
