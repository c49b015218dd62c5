package network.amy.common.ui_items;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fleeber.R;

import network.amy.Splash_;
import network.amy.activities.account.CreateAccountActivity_;

/**
 * The default login prompt: the message, a button to the login choices and one to a new account.
 */
public class DefaultLoginDialog extends LoginDialogBase {

    boolean viewDestroyed;
    final LoginScreens handler = new LoginScreens();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_login, container, false);
        viewDestroyed = false;
        ((TextView) view.findViewById(R.id.loginMessage)).setText(message);
        view.findViewById(R.id.loginButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.post(new FragmentLoadRunnable(DefaultLoginDialog.this));
            }
        });
        view.findViewById(R.id.createAccountButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.post(new FragmentRefreshRunnable(DefaultLoginDialog.this));
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        viewDestroyed = true;
        super.onDestroyView();
    }

    void close() {
        dismissAllowingStateLoss();
    }

    /**
     * Opens the screens the prompt leads to: load the login choices, refresh a new account.
     */
    static class LoginScreens {

        void load(Object data, DefaultLoginDialog dialog) {
            // The screen that asked for the login opens once it is done.
            Context context = dialog.getActivity();
            context.startActivity(new Intent(context, Splash_.class).putExtra("pendingIntent", dialog.pendingIntent));
        }

        void refresh(Object data, DefaultLoginDialog dialog) {
            open(dialog, CreateAccountActivity_.class);
        }

        private void open(DefaultLoginDialog dialog, Class<?> screen) {
            Context context = dialog.getActivity();
            context.startActivity(new Intent(context, screen));
        }
    }
}
