package network.amy;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fleeber.R;
import com.fleeber.api.domain.VersionCheck;

import network.amy.activities.home.HomeActivity_;
import network.amy.util.helpers.ConfigHelper;
import network.amy.util.helpers.TokenHelper;

import org.springframework.web.client.HttpStatusCodeException;

import unnamed.ActivityPresenter;
import unnamed.AppPreferences;
import unnamed.AuthenticationApi;
import unnamed.HeaderInterceptor;
import unnamed.NetworkErrorHandler;
import unnamed.PreferenceStore;

/**
 * The first screen: it asks the server whether this version may go on, from the stored place.
 * When it may, home opens for a signed-in user and the login screen for anyone else; when it may
 * not, the screen says so and a tap opens the store. VersionChecker_ wires the fields.
 */
public class VersionChecker extends Activity implements NetworkErrorHandler.MessageErrorListener {

    TextView versionText;

    ActivityPresenter activityPresenter;
    AppPreferences appPreferences;
    PreferenceStore preferenceStore;
    ConfigHelper configStore;
    HeaderInterceptor headerInterceptor;
    TokenHelper tokenHelper;
    AuthenticationApi authenticationApi;

    void setupViews() {
        versionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkForUpdates();
            }
        });
    }

    /**
     * Opens the app's page in the store.
     */
    public void checkForUpdates() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
    }

    /**
     * Runs in the background; the place is the one the login or the location helper stored.
     */
    protected void loadVersionInfo() {
        VersionCheck versionInfo = authenticationApi.checkVersion(
                Double.longBitsToDouble(activityPresenter.latitude().get()),
                Double.longBitsToDouble(activityPresenter.longitude().get()));
        if (versionInfo != null) {
            showVersionInfo(versionInfo);
        }
    }

    protected void showVersionInfo(VersionCheck versionInfo) {
        if (versionInfo.isUpdateRequired()) {
            versionText.setText(getString(R.string.update_required, versionInfo.getLatestVersion()));
            return;
        }
        startActivity(new Intent(this, activityPresenter.loggedIn().get() ? HomeActivity_.class : Splash_.class));
        finish();
    }

    @Override
    public void onMessageError(HttpStatusCodeException error, String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
