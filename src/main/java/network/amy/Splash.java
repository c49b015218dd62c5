/*
 * Login screen: initViews styles the two account prompts, wires the Facebook, Google, email-login
 * and create-account actions, registers a LoginResultReceiver and caches the last known location.
 * Facebook and Google logins show a blocking progress dialog and slide the bottom panel away
 * before authHelper starts them. Activity and permission results are forwarded to authHelper. On
 * success the receiver either returns the result to the account-authenticator caller or opens
 * home, and failures and network errors close the dialog and show a toast. onCreate must run
 * before initViews, because onCreate creates the receiver that initViews registers.
 */
package network.amy;

import android.Manifest;
import android.accounts.AccountAuthenticatorActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.fleeber.R;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.OnSuccessListener;

import network.amy.activities.account.CreateAccountActivity_;
import network.amy.activities.account.EmailLoginActivity_;
import network.amy.activities.home.HomeActivity_;
import network.amy.util.helpers.EventTracker;
import network.amy.util.helpers.LoginReceiver;
import network.amy.util.helpers.UserHelper;

import unnamed.ActivityPresenter;
import org.springframework.web.client.HttpStatusCodeException;
import unnamed.HeaderInterceptor;
import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import unnamed.MarketApiClient;
import unnamed.NetworkErrorHandler;
import unnamed.ProfilePlaceholders;
import unnamed.Strings;

public class Splash extends AccountAuthenticatorActivity implements NetworkErrorHandler.MessageErrorListener {
    FrameLayout loginButton;

    FrameLayout googleLoginButton;

    FrameLayout emailLoginButton;

    TextView haveAccountText;

    TextView createAccountText;

    LinearLayout bottomPanel;

    HeaderInterceptor headerInterceptor;

    public ActivityPresenter preferences;

    RestClientErrorHandling marketApiClient;

    EventTracker eventTracker;

    UserHelper authHelper;

    ProgressDialog progressDialog;

    /**
     * Created in initViews and used only by fetchLocation.
     */
    private FusedLocationProviderClient fusedLocationClient;

    /**
     * Created in onCreate, registered in initViews and unregistered in onDestroy.
     */
    LoginResultReceiver loginReceiver;

    protected void initViews() {
        fusedLocationClient = new FusedLocationProviderClient(this);

        // The cast requires marketApiClient to be a MarketApiClient at run time, otherwise it
        // throws ClassCastException.
        NetworkErrorHandler.applyDefaultTimeouts(((MarketApiClient) marketApiClient).getClient(), headerInterceptor);
        // This activity is passed as the listener, which is how network errors from
        // marketApiClient can reach onMessageError below.
        NetworkErrorHandler.handleNetworkError(marketApiClient, this, this, false);

        // The auth token type changes only when the caller supplied the AUTH_TYPE extra; otherwise
        // authHelper keeps its current one.
        if (getIntent().getStringExtra("AUTH_TYPE") != null) {
            authHelper.setAuthTokenType(getIntent().getStringExtra("AUTH_TYPE"));
        }

        String haveAccount = getString(R.string.have_account);
        String accent = getString(R.string.have_account_login);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(haveAccount + accent);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.accentColor));
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        // indexOf returns the first match, so the span covers accent's first occurrence. Example:
        // haveAccount "Have an account? " (17 chars) plus accent "Log in" gives 17..23.
        int start = (haveAccount + accent).indexOf(accent);
        // Colour and bold use the same start..end range, so the accent text is both highlighted
        // and bold.
        int end = accent.length() + start;
        spannableStringBuilder.setSpan(
                foregroundColorSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(
                styleSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        haveAccountText.setText(spannableStringBuilder);

        // The second prompt joins "or", a space and the create-account text, then appends the
        // account string as the highlighted part.
        String create = getString(R.string.or) + " " + getString(R.string.create_account);
        accent = getString(R.string.account);
        SpannableStringBuilder spannableStringBuilderCreate = new SpannableStringBuilder(create + accent);
        ForegroundColorSpan foregroundColorSpanCreate = new ForegroundColorSpan(getResources().getColor(R.color.accentColor));
        StyleSpan styleSpanCreate = new StyleSpan(Typeface.BOLD);
        // Same first-match lookup as above, e.g. create "or create " (10 chars) plus accent
        // "account" gives 10..17.
        int startCreate = (create + accent).indexOf(accent);
        int endCreate = accent.length() + startCreate;
        spannableStringBuilderCreate.setSpan(
                foregroundColorSpanCreate, startCreate, endCreate,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableStringBuilderCreate.setSpan(
                styleSpanCreate, startCreate, endCreate,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        createAccountText.setText(spannableStringBuilderCreate);

        progressDialog = new ProgressDialog(this, 0);
        progressDialog.setMessage(getResources().getString(R.string.loginInLabel));
        // Not cancellable, so the user cannot dismiss it; only onLoginCancelled, onLoginFailed,
        // onMessageError and onDestroy close it.
        progressDialog.setCancelable(false);

        // Facebook and Google logins block with the progress dialog and hide the panel before
        // starting, while the email and create-account actions just open another screen.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress();
                slideOutBottomPanel();
                authHelper.loginWithFacebook(Splash.this, null);
            }
        });

        googleLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress();
                slideOutBottomPanel();
                authHelper.startGoogleSignIn(Splash.this, null);
            }
        });

        emailLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Splash.this, EmailLoginActivity_.class));
            }
        });

        createAccountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Splash.this, CreateAccountActivity_.class));
            }
        });

        // Login outcomes reach this screen through this receiver until onDestroy unregisters it.
        LoginReceiver.register(this, loginReceiver);

        fetchLocation();
    }

    /**
     * Slides the bottom panel down and hides it only once the animation has ended.
     */
    void slideOutBottomPanel() {
        Animation slide = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_down);
        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE keeps the panel's layout space. Until this runs the panel is still
                // VISIBLE, so a back press during the slide starts it again.
                bottomPanel.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        bottomPanel.startAnimation(slide);
    }

    void showProgress() {
        progressDialog.show();
    }

    void fetchLocation() {
        // Reads a cached location only when coarse location is already granted; no permission is
        // requested here, so without it nothing is stored.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            fusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener() {
                @Override
                public void onSuccess(Object result) {
                    // The listener is raw, so the result arrives as Object and is cast; it is null
                    // when no last location is known, and then the stored values stay as they
                    // were.
                    Location location = (Location) result;
                    if (location != null) {
                        // Stores the raw IEEE bits of the double as a long, e.g. 1.0 becomes
                        // 0x3FF0000000000000, so readers need Double.longBitsToDouble to get
                        // degrees back.
                        preferences.latitude().put(Double.doubleToLongBits(location.getLatitude()));
                        preferences.longitude().put(Double.doubleToLongBits(location.getLongitude()));
                    }
                }
            });
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // authHelper sees the result before the superclass does.
        authHelper.handleActivityResult(requestCode, resultCode, data, this, null);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The first back press only slides the panel away; the screen closes on a later press,
        // once the panel is no longer VISIBLE.
        if (bottomPanel.getVisibility() == View.VISIBLE) {
            slideOutBottomPanel();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so that initViews has a receiver to register.
        loginReceiver = new LoginResultReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null if initViews never ran; otherwise this closes a dialog still showing, such as after
        // a successful login that finished the screen.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        unregisterReceiver(loginReceiver);
    }

    /**
     * Handles the login outcomes delivered to the receiver registered in initViews.
     */
    private class LoginResultReceiver extends LoginReceiver {
        @Override
        public void onLoginSucceeded(Intent intent, boolean updateComplete) {

            // A non-empty locale extra switches the app locale through Strings.setLocale before
            // either branch below runs.
            if (!intent.getStringExtra("locale").equals("")) {
                Strings.setLocale(preferences, Splash.this, intent.getStringExtra("locale"));
            }

            // A userId of 0 returns the intent's extras as the account-authenticator result and
            // RESULT_OK to the caller, shows the profile placeholders and closes; any other id
            // opens home instead.
            if (preferences.userId().get() == 0) {
                setAccountAuthenticatorResult(intent.getExtras());
                Splash.this.setResult(RESULT_OK, intent);
                ProfilePlaceholders.show(false, false, Splash.this);
                finish();
            } else {
                startActivity(new Intent(Splash.this, HomeActivity_.class));
                // A screen that asked for the login opens over home.
                if (getIntent().getParcelableExtra("pendingIntent") != null) {
                    startActivity((Intent) getIntent().getParcelableExtra("pendingIntent"));
                }
                // The progress dialog still open after a success is dismissed by onDestroy once
                // this finish takes effect.
                finish();
            }
        }

        @Override
        public void onLoginCancelled(boolean updateComplete) {
            // Cancelling only closes the dialog; the bottom panel stays hidden.
            progressDialog.dismiss();
        }

        @Override
        public void onLoginFailed() {
            progressDialog.dismiss();
            // Reuses the network-error path with a null error, so a failed login shows the same
            // long toast.
            onMessageError(null, Splash.this.getResources().getString(R.string.login_fail));
        }
    }

    @Override
    public void onMessageError(HttpStatusCodeException error, String message) {
        // Only the message is shown; the error argument is not read.
        progressDialog.dismiss();
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request code and grant results are forwarded, not the permission names.
        authHelper.onRequestPermissionsResult(requestCode, grantResults);
    }
}
