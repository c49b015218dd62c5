/*
 * Robolectric tests that drive the start, the e-mail login, the new account, the social sign-in
 * buttons, the logout and the location request through the app's real screens. Before each test a
 * fresh LocalServer starts behind a Recorder proxy, and the server URL property points at the
 * proxy, so every request passes through it and is logged in recorder.calls. Screens are built one
 * after another from the intent the previous screen started. waitFor drives the main looper while
 * background work finishes. Assertions then read the server's data, the stored preferences, the
 * AccountManager and the content provider.
 */
package network.amy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.internal.CallbackManagerImpl;
import com.fleeber.R;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import network.amy.activities.account.CreateAccountActivity_;
import network.amy.activities.account.EmailLoginActivity_;
import network.amy.activities.home.HomeActivity_;
import network.amy.db.provider.DBContentProvider;
import network.amy.react.modules.SettingsModule;
import network.amy.react.settings.SettingsActivity_;
import network.amy.util.helpers.AppLocationHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.LocalServer;
import server.ServerData;
import unnamed.ActivityPresenter;
import unnamed.ServerUrls;

/**
 * The jobs of the start, the login and the new account, through the app's own wiring: the Application from the manifest, the X_
 * screens, the user helper and the REST clients over HTTP to the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reads the values that the flows store: user and profile ids, tokens, location and login
     * state.
     */
    private final ActivityPresenter prefs = new ActivityPresenter(app);
    private LocalServer server;
    /**
     * Its calls list tells whether a flow sent any request at all.
     */
    private Recorder recorder;

    /**
     * Runs before any screen is built, so the package signature is in place before the app first
     * reads it.
     */
    @Before
    public void startServer() throws IOException {
        // an installed app is signed, and HeaderInterceptor sends the certificate's digest
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new Signature[] {new Signature("c0ffee")};
        server = LocalServer.start();
        recorder = new Recorder(server.url());
        // The app is pointed at the recorder, not the server itself, so nothing reaches the server
        // unlogged.
        System.setProperty(ServerUrls.PROPERTY, recorder.url());
    }

    @After
    public void stopServer() {
        // Cleared first, so no later code in this JVM is handed a port that is about to close.
        System.clearProperty(ServerUrls.PROPERTY);
        recorder.http.stop(0);
        server.stop();
    }

    @Test
    public void launcherShowsTheLoginChoicesAndAccountLinks() {
        // the launcher checks the version, then opens the login screen
        VersionChecker_ launcher = Robolectric.buildActivity(VersionChecker_.class).setup().get();
        // Waits until the launcher finishes; its next started intent is then used to build the
        // login screen.
        waitFor(launcher::isFinishing);
        Splash_ splash = Robolectric.buildActivity(Splash_.class, shadowOf(launcher).getNextStartedActivity()).setup().get();

        // The three login buttons are FrameLayouts, so word reads their first child's text.
        assertEquals("Facebook", word(splash, R.id.loginButton));
        assertEquals("Google", word(splash, R.id.googleLoginButton));
        assertEquals("E-mail", word(splash, R.id.emailLoginButton));
        assertEquals("Have an account? Log in", text(splash, R.id.haveAccountText));
        assertEquals("or create an account", text(splash, R.id.createAccountText));
    }

    @Test
    public void emailLoginWithTheRightPasswordOpensHome() {
        // Grants the location and logs the demo account in; the intent returned is the one that
        // opens Home.
        Intent next = SignIn.demo();
        assertEquals(HomeActivity_.class.getName(), next.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(HomeActivity_.class, next).setup().get().isFinishing());
        // The server's record is the reference: the stored ids and tokens must equal it.
        ServerData.Account demo = server.data().accountByEmail(ServerData.DEMO_EMAIL);
        assertEquals(demo.userId, (long) prefs.userId().get());
        assertEquals(demo.profileId, (long) prefs.profileId().get());
        assertEquals(demo.apiToken, prefs.apiToken().get());
        assertEquals(demo.accessToken, prefs.accessToken().get());
        // Exactly one account of the app's type is added by the login.
        Account[] accounts = AccountManager.get(app).getAccountsByType("com.fleeber.account.main");
        assertEquals(1, accounts.length);
        assertEquals(demo.nickname, accounts[0].name);
        // The provider's own profile table must hold one row, the demo profile with its id and
        // name.
        try (Cursor myProfiles = app.getContentResolver().query(DBContentProvider.myProfilesUri, null, null, null, null)) {
            assertTrue(myProfiles.moveToFirst());
            assertEquals(demo.profileId, myProfiles.getLong(myProfiles.getColumnIndex("_id")));
            assertEquals("Dana Demo", myProfiles.getString(myProfiles.getColumnIndex("name")));
            assertEquals(1, myProfiles.getCount());
        }
    }

    @Test
    public void withoutALocationTheLoginAsksForItAndFallsBackToTheServersGuess() {
        Intent next = loginWithoutALocation();

        assertEquals(HomeActivity_.class.getName(), next.getComponent().getClassName());
        // The latitude is stored as the long bits of a double, so it is turned back before
        // comparing with the server's home[0] to within 1e-9.
        assertEquals(server.data().home[0], Double.longBitsToDouble(prefs.latitude().get()), 1e-9);
    }

    @Test
    public void emailLoginWithAWrongPasswordShowsTheErrorAndStays() {
        Splash_ splash = Robolectric.buildActivity(Splash_.class).setup().get();
        EmailLoginActivity_ login = loginByEmail(splash, ServerData.DEMO_EMAIL, "not-the-password");
        // The failure arrives after the HTTP round trip, so the test waits for the toast instead
        // of idling once.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(app.getString(R.string.login_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(splash.isFinishing());
        assertEquals(View.GONE, login.findViewById(R.id.loading).getVisibility());
        assertEquals(0L, (long) prefs.userId().get());
        // Shows that the request was sent and rejected by the server, unlike the empty-email case.
        assertTrue(recorder.calls.contains("POST /rest/authentication/login/EMAIL"));
    }

    @Test
    public void emailLoginWithoutAnEmailSendsNoRequest() {
        Splash_ splash = Robolectric.buildActivity(Splash_.class).setup().get();
        EmailLoginActivity_ login = loginByEmail(splash, "", ServerData.DEMO_PASSWORD);
        // One idle is enough here, since the check fails before any background work starts.
        shadowOf(Looper.getMainLooper()).idle();

        EditText email = login.findViewById(R.id.email);
        assertEquals(app.getString(R.string.error_field_required), email.getError().toString());
        assertEquals(View.GONE, login.findViewById(R.id.loading).getVisibility());
        // An empty call log proves the form stopped before sending anything.
        assertEquals(Collections.emptyList(), recorder.calls);
    }

    @Test
    public void createAnAccountShowsTheServersConfirmationMessage() {
        Splash_ splash = Robolectric.buildActivity(Splash_.class).setup().get();
        CreateAccountActivity_ create = createAccount(splash, "mara.quinn@example.org");
        // The confirmation dialog appears only after the server has answered the create request.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        ServerData.Account mara = server.data().accountByEmail("mara.quinn@example.org");
        // The server keeps the new account unconfirmed, with the password and name the form sent.
        assertFalse(mara.confirmed);
        assertEquals("violin-42", mara.password);
        assertEquals("Mara Quinn", server.data().profiles.get(mara.profileId).getName());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please confirm your e-mail address first: we sent a link to mara.quinn@example.org.",
                shadowOf(dialog).getMessage().toString());
        // Pressing the positive button and idling lets the dialog's intent reach the form before
        // the checks below.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the dialog's intent tells the form that the login waits for the confirmation
        assertEquals(View.GONE, create.findViewById(R.id.loading).getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
        // An unconfirmed account leaves the user logged out.
        assertFalse(prefs.loggedIn().get());
    }

    @Test
    public void createAccountWithoutAnEmailSendsNothing() {
        Splash_ splash = Robolectric.buildActivity(Splash_.class).setup().get();
        // A single space counts as missing: the same required-field error shows and no request is
        // sent.
        CreateAccountActivity_ create = createAccount(splash, " ");
        shadowOf(Looper.getMainLooper()).idle();

        EditText email = create.findViewById(R.id.email);
        assertEquals(app.getString(R.string.error_field_required), email.getError().toString());
        assertEquals(Collections.emptyList(), recorder.calls);
    }

    /**
     * Both then wait for their sign-in screen's result in Splash.onActivityResult; their servers
     * can't be reached here.
     */
    @Test
    public void facebookAndGoogleButtonsStartTheirSignIn() {
        Splash_ splash = Robolectric.buildActivity(Splash_.class).setup().get();

        splash.findViewById(R.id.loginButton).performClick();
        ShadowActivity.IntentForResult facebook = shadowOf(splash).getNextStartedActivityForResult();
        // The request code is taken from the SDK's login offset, so the assertion follows the
        // SDK's numbering.
        assertEquals(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), facebook.requestCode);
        assertEquals("com.facebook.FacebookActivity", facebook.intent.getComponent().getClassName());

        splash.findViewById(R.id.googleLoginButton).performClick();
        ShadowActivity.IntentForResult google = shadowOf(splash).getNextStartedActivityForResult();
        // Google sign-in is started with request code 1.
        assertEquals(1, google.requestCode);
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity",
                google.intent.getComponent().getClassName());
        // The progress dialog is still showing, since no sign-in result ever comes back here.
        assertTrue(splash.progressDialog.isShowing());
    }

    @Test
    public void logoutFromTheSettingsClearsTheLoginAndReturnsToTheLauncher() {
        // A logged-in Home is built from the intent that SignIn.demo returns.
        HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class, SignIn.demo()).setup().get();
        home.findViewById(R.id.settings).performClick();
        SettingsActivity_ settings = Robolectric.buildActivity(SettingsActivity_.class, shadowOf(home).getNextStartedActivity()).setup().get();

        // the settings' JS calls SettingsModule.logout
        ((AmyApplication) app).reactContext.getNativeModule(SettingsModule.class).logout();
        // The logout starts the exit screen; that screen is built from the intent the settings
        // screen started.
        Exit_ exit = Robolectric.buildActivity(Exit_.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // the logout runs in the background and ends by clearing the local tables
        waitFor(() -> myProfileCount() == 0);
        // A last idle runs any main-looper work left after the tables are cleared, before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(prefs.loggedIn().get());
        assertEquals(0L, (long) prefs.userId().get());
        // A cleared login leaves an empty token and account name, a zero user id and no account of
        // the app's type.
        assertEquals("", prefs.apiToken().get());
        assertEquals("", prefs.accountName().get());
        assertEquals(0, AccountManager.get(app).getAccountsByType("com.fleeber.account.main").length);
        assertTrue(exit.isFinishing());
        // The exit screen finishes and sends the user back to the login screen.
        assertEquals(Splash_.class.getName(), shadowOf(exit).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void homeAsksForTheDevicesPlaceAndAGrantStoresItsCountryAndCurrency() throws Exception {
        // The helper is one per process; a test before this one may have made it for its own application.
        java.lang.reflect.Field helper = AppLocationHelper.class.getDeclaredField("instance");
        helper.setAccessible(true);
        // Setting the static field to null makes the next use create the helper again for this
        // test's application.
        helper.set(null, null);
        // the location was refused at the login
        HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class, loginWithoutALocation()).setup().get();

        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // Home asks with the same request code, 101, that the login used.
        assertEquals(101, asked.requestCode);
        // the user allows the approximate location and declines the precise one
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // The currency is the last value the grant stores, so a non-empty currency marks the end
        // of that work.
        waitFor(() -> !prefs.currency().get().isEmpty());

        // the place that Play services gives for the device
        assertEquals(ShadowGooglePlayServicesUtilLight.DEVICE_LATITUDE, Double.longBitsToDouble(prefs.latitude().get()), 1e-9);
        assertEquals(ShadowGooglePlayServicesUtilLight.DEVICE_LONGITUDE, Double.longBitsToDouble(prefs.longitude().get()), 1e-9);
        // The country and currency are stored as codes.
        assertEquals("PT", prefs.country().get());
        assertEquals("EUR", prefs.currency().get());
    }

    /**
     * Opens the e-mail login from the launcher, fills it in and presses the login button. The
     * location is allowed, so the login takes the device's last position.
     */
    private EmailLoginActivity_ loginByEmail(Splash_ splash, String email, String password) {
        // Both location permissions are granted before the screen opens, so the login never asks
        // for them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        return openEmailLogin(splash, email, password);
    }

    /**
     * The demo account's login with the location refused when the login asks for it; gives the
     * start of the Home that follows.
     */
    private Intent loginWithoutALocation() {
        Splash_ splash = Robolectric.buildActivity(Splash_.class).setup().get();
        EmailLoginActivity_ login = openEmailLogin(splash, ServerData.DEMO_EMAIL, ServerData.DEMO_PASSWORD);
        // The login asks for the location before sending anything, which the empty call log then
        // confirms.
        waitFor(() -> shadowOf(login).getLastRequestedPermission() != null);
        assertTrue(recorder.calls.isEmpty());

        ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
        assertEquals(101, asked.requestCode);
        // Both permissions are refused, so the login goes ahead without a device position.
        login.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // The login screen finishes once the login has gone through.
        waitFor(splash::isFinishing);
        return shadowOf(splash).getNextStartedActivity();
    }

    /**
     * Opens the new account form from the launcher, fills it in for Mara Quinn and presses Create.
     */
    private CreateAccountActivity_ createAccount(Splash_ splash, String email) {
        // Location is granted first, so the form never pauses on a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        splash.findViewById(R.id.createAccountText).performClick();
        CreateAccountActivity_ create = Robolectric.buildActivity(CreateAccountActivity_.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        ((EditText) create.findViewById(R.id.name)).setText("Mara Quinn");
        ((EditText) create.findViewById(R.id.email)).setText(email);
        ((EditText) create.findViewById(R.id.password)).setText("violin-42");
        create.findViewById(R.id.create).performClick();
        return create;
    }

    /**
     * Package-private and static so that SignIn can reuse it. The login screen is built from the
     * intent the email button started, filled in, and its login button pressed.
     */
    static EmailLoginActivity_ openEmailLogin(Splash_ splash, String email, String password) {
        splash.findViewById(R.id.emailLoginButton).performClick();
        EmailLoginActivity_ login = Robolectric.buildActivity(EmailLoginActivity_.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    /**
     * The app's server calls, the login's among them, run on TaskScheduler threads and report on
     * the main looper.
     */
    public static void waitFor(BooleanSupplier done) {
        // Sets a 20-second deadline, after which the assertion fails with "timed out".
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs what background threads have posted to the main looper. A 20 ms sleep then
            // gives those threads time; a condition met on the third round returns after about 60
            // ms.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
    }

    private int myProfileCount() {
        try (Cursor myProfiles = app.getContentResolver().query(DBContentProvider.myProfilesUri, null, null, null, null)) {
            // A count of 0 is what the logout test waits for once the local tables are cleared.
            return myProfiles.getCount();
        }
    }

    private static String word(Splash_ splash, int button) {
        return ((TextView) ((FrameLayout) splash.findViewById(button)).getChildAt(0)).getText().toString();
    }

    private static String text(Splash_ splash, int id) {
        return ((TextView) splash.findViewById(id)).getText().toString();
    }

    /**
     * Passes each request on to the server stand-in and notes its method and path.
     */
    private static final class Recorder {
        /**
         * Synchronized because the server's handler thread adds entries while the test thread
         * reads them.
         */
        final List<String> calls = Collections.synchronizedList(new ArrayList<>());
        final HttpServer http;

        Recorder(String target) throws IOException {
            // Port 0 lets the system pick a free port on the loopback address; url() reads it
            // back.
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            http.createContext("/", exchange -> {
                // Only the path is logged, without the query, so tests can match method and path
                // exactly.
                calls.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
                // The full request URI, path and query, is appended to the target base.
                HttpURLConnection forward = (HttpURLConnection) new URL(target + exchange.getRequestURI()).openConnection();
                forward.setRequestMethod(exchange.getRequestMethod());
                exchange.getRequestHeaders().forEach((name, values) -> {
                    // HttpURLConnection sets Host and Content-Length itself and by default refuses
                    // to take them from the caller.
                    if (!name.equalsIgnoreCase("Host") && !name.equalsIgnoreCase("Content-Length")) {
                        values.forEach(value -> forward.addRequestProperty(name, value));
                    }
                });
                byte[] body = exchange.getRequestBody().readAllBytes();
                // A body is written only when one came in, so requests without a body go on
                // without one.
                if (body.length > 0) {
                    forward.setDoOutput(true);
                    forward.getOutputStream().write(body);
                }
                int status = forward.getResponseCode();
                // getInputStream throws for statuses of 400 and up, so the error stream is read
                // there.
                InputStream in = status >= 400 ? forward.getErrorStream() : forward.getInputStream();
                // A missing error stream is treated as an empty body.
                byte[] answer = in == null ? new byte[0] : in.readAllBytes();
                if (forward.getContentType() != null) {
                    exchange.getResponseHeaders().set("Content-Type", forward.getContentType());
                }
                // In HttpServer's API a length of -1 means no body, while 0 would mean a chunked
                // one.
                exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
                // Closing the response body ends the exchange.
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer);
                }
            });
            http.start();
        }

        String url() {
            // The port is the one the system picked when the server was created.
            return "http://127.0.0.1:" + http.getAddress().getPort();
        }
    }
}
