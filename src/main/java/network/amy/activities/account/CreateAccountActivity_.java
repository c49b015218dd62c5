/*
 * Drives the account form. onCreate sets the presenter and user helper before BaseActivity's
 * onCreate runs, binds the fields, wires the create button and registers loginListener, which
 * onDestroy unregisters. A tap on create hands the form to the user helper, and the outcome comes
 * back through loginListener, which closes the screen on success and otherwise hides the loader
 * and shows a failure message unless confirmation is pending.
 */
package network.amy.activities.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fleeber.R;
import com.fleeber.api.domain.login.LoginType;

import network.amy.common.ui_items.BaseActivity;
import network.amy.common.ui_items.BigLoading;
import network.amy.util.helpers.ActivityHost;
import network.amy.util.helpers.LoginReceiver;

import unnamed.ActivityPresenter;

/**
 * A new account with a name, an e-mail and a password. There is no separate sign-up call: the
 * account is asked for with an e-mail login that carries the name, and the server answers it like
 * any login (newUser tells a created account).
 */
public final class CreateAccountActivity_ extends BaseActivity {

    ActivityHost activityHost;

    EditText nameField;

    EditText emailField;

    EditText passwordField;

    BigLoading loadingView;

    /**
     * Cancellation and failure end alike: the loader is hidden and, unless confirmation is
     * pending, a failure toast is shown.
     */
    final LoginReceiver loginListener = new LoginReceiver() {
        @Override
        public void onLoginSucceeded(Intent intent, boolean newUser) {
            // The launcher, still under this screen, opens home.
            finish();
        }

        @Override
        public void onLoginCancelled(boolean needsConfirmation) {
            loadingView.setVisibility(View.GONE);
            if (!needsConfirmation) {
                Toast.makeText(CreateAccountActivity_.this, R.string.login_fail, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onLoginFailed() {
            onLoginCancelled(false);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both are set before super.onCreate, so they are in place while BaseActivity's onCreate
        // runs.
        this.presenter = new ActivityPresenter(this);
        this.activityHost = ActivityHost.getInstance(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account);
        nameField = findViewById(R.id.name);
        emailField = findViewById(R.id.email);
        passwordField = findViewById(R.id.password);
        loadingView = findViewById(R.id.loading);
        TextView createView = findViewById(R.id.create);
        createView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createAccount();
            }
        });
        setTitle(R.string.create_account_title);
        // Registered only after the views are bound, since the callbacks touch loadingView.
        LoginReceiver.register(this, loginListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(loginListener);
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    /**
     * Sends the form in the background; without an e-mail nothing is sent.
     */
    void createAccount() {
        String email = emailField.getText().toString().trim();
        // Only the e-mail is checked, after trimming, so a blank value such as "  " also stops the
        // send.
        if (email.isEmpty()) {
            emailField.setError(getString(R.string.error_field_required));
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        // Name and e-mail go trimmed and the password as typed; the e-mail login screen makes the
        // same call with null for the name.
        activityHost.loginWithCredentials(null, passwordField.getText().toString(), LoginType.EMAIL,
                this, null, nameField.getText().toString().trim(), email, "", null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This activity is handed to the login call, so permission requests made for it end here
        // and go on to the user helper.
        activityHost.onRequestPermissionsResult(requestCode, grantResults);
    }
}
