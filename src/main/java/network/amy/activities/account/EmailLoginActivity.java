package network.amy.activities.account;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fleeber.R;
import com.fleeber.api.domain.login.LoginType;

import org.springframework.web.client.HttpStatusCodeException;

import network.amy.common.ui_items.BaseActivity;
import network.amy.common.ui_items.BigLoading;
import network.amy.util.helpers.ActivityHost;
import network.amy.util.helpers.LoginReceiver;

import unnamed.AuthenticationApi;
import unnamed.HeaderInterceptor;
import unnamed.NetworkErrorHandler;

/**
 * Login with e-mail and password. The login runs through the user helper; when it succeeds the
 * launcher underneath opens home and this screen closes, when it is refused the screen stays and
 * says so.
 */
public class EmailLoginActivity extends BaseActivity implements NetworkErrorHandler.MessageErrorListener {

    ActivityHost activityHost;

    HeaderInterceptor headerInterceptor;

    AuthenticationApi authApi;

    BigLoading loadingView;

    EditText emailField;

    EditText passwordField;

    TextView forgotView;

    TextView newAccountView;

    TextView loginView;

    /**
     * Registered once the views are bound, unregistered in onDestroy.
     */
    final LoginReceiver loginListener = new LoginResultReceiver();

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    void setupViews() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Sends the e-mail and password in the background. Without an e-mail nothing is sent and the
     * field says what is missing.
     */
    void login() {
        String email = emailField.getText().toString().trim();
        if (email.isEmpty()) {
            emailField.setError(getString(R.string.error_field_required));
            emailField.requestFocus();
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        activityHost.loginWithCredentials(null, passwordField.getText().toString(), LoginType.EMAIL,
                this, null, null, email, null, null);
    }

    /**
     * The login has ended without leaving the screen.
     */
    public void updateUi() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onMessageError(HttpStatusCodeException error, String message) {
    }

    /**
     * The login asks for the location permissions with code 101 when no location is known.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        activityHost.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(loginListener);
    }

    private class LoginResultReceiver extends LoginReceiver {

        @Override
        public void onLoginSucceeded(Intent intent, boolean newUser) {
            // The launcher, still under this screen, opens home.
            finish();
        }

        @Override
        public void onLoginCancelled(boolean needsConfirmation) {
            updateUi();
            // An account waiting for confirmation was already told so in a dialog.
            if (!needsConfirmation) {
                Toast.makeText(EmailLoginActivity.this, R.string.login_fail, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onLoginFailed() {
            updateUi();
            Toast.makeText(EmailLoginActivity.this, R.string.login_fail, Toast.LENGTH_LONG).show();
        }
    }
}
