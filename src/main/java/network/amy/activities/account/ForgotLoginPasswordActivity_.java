/*
 * Takes a user number typed into the field, asks authApi for a password reset in a TaskScheduler
 * task, and shows either the server's answer or an error text in messageView. Both outcomes go
 * through showMessage, which hides the loading view and sets the text through ThreadRunner. The
 * client and this activity's error handling are set up in onCreate, before any request can be
 * sent.
 */
package network.amy.activities.account;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fleeber.R;

import org.springframework.web.client.HttpStatusCodeException;

import network.amy.common.ui_items.BaseActivity;
import network.amy.common.ui_items.BigLoading;

import unnamed.ActivityPresenter;
import unnamed.AuthenticationApi;
import unnamed.NotificationConfigHelper;
import unnamed.NetworkErrorHandler;
import unnamed.TaskScheduler;
import unnamed.ThreadRunner;

/**
 * Asks the server to send a link for a new password to the account with the given user number,
 * and shows the server's answer. The number of the last user of this device is filled in.
 */
public final class ForgotLoginPasswordActivity_ extends BaseActivity implements NetworkErrorHandler.MessageErrorListener {

    AuthenticationApi authApi;

    EditText userIdField;

    TextView messageView;

    BigLoading loadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The presenter and the API client are created before super.onCreate, so both already
        // exist while the base class sets up.
        this.presenter = new ActivityPresenter(this);
        this.authApi = new AuthenticationApi();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        userIdField = findViewById(R.id.userId);
        messageView = findViewById(R.id.message);
        loadingView = findViewById(R.id.loading);
        TextView sendView = findViewById(R.id.send);
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendReset();
            }
        });
        NetworkErrorHandler.applyDefaultTimeouts(authApi.getClient(), NotificationConfigHelper.getInstance(this, null));
        // Registers this activity as the MessageErrorListener for authApi, so failed requests
        // arrive in onMessageError.
        NetworkErrorHandler.handleNetworkError(authApi, this, this, false);
        setTitle(R.string.forgot_password);
        // A stored user number of 0 stands for none, and the field is then left empty.
        if (presenter.userId().get() != 0) {
            userIdField.setText(String.valueOf(presenter.userId().get()));
        }
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    void sendReset() {
        final Long userId;
        try {
            // Surrounding spaces are dropped, so " 42 " becomes 42; an empty field, letters or a
            // number beyond the range of long throw NumberFormatException, which marks the field
            // and sends nothing.
            userId = Long.valueOf(userIdField.getText().toString().trim());
        } catch (NumberFormatException e) {
            userIdField.setError(getString(R.string.error_user_number));
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        TaskScheduler.execute(new TaskScheduler.Task("", 0L, "") {
            @Override
            public void runTask() {
                // A null answer shows nothing here, so the loading view stays until a later
                // showMessage call, such as one from onMessageError.
                final String answer = authApi.forgotPassword(userId);
                if (answer != null) {
                    showMessage(answer);
                }
            }
        });
    }

    /**
     * A refused request means no such user; other errors come with their own message.
     */
    @Override
    public void onMessageError(HttpStatusCodeException error, String message) {
        // With a status exception the fixed failure text replaces the server message; without one,
        // the handler's message is shown as it came.
        showMessage(error != null ? getString(R.string.forgot_password_fail) : message);
    }

    void showMessage(final String message) {
        ThreadRunner.runTask("", new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
                messageView.setText(message);
            }
        }, 0L);
    }
}
