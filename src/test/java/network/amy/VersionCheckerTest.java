/*
 * Runs the version-check start screen against a LocalServer on the loopback address, whose data
 * each test edits before building VersionChecker_. startServer signs the package and points
 * ServerUrls.PROPERTY at the server, so the property is set before any activity exists. stopServer
 * clears the property and stops the server. Each test pumps the main looper through waitFor until
 * the background answer lands. It then checks the label, the latest toast, the stored preferences
 * or the devices the server recorded.
 */
package network.amy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.TextView;

import com.fleeber.R;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.LocalServer;
import server.ServerData;
import unnamed.ActivityPresenter;
import unnamed.ServerUrls;

/**
 * The version check, its error messages and the push token, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reads the same preferences the app writes, so the app version and push token can be checked
     * as stored.
     */
    private final ActivityPresenter prefs = new ActivityPresenter(app);
    private LocalServer server;

    @Before
    public void startServer() throws IOException {
        // an installed app is signed, and HeaderInterceptor sends the certificate's digest
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new Signature[] {new Signature("c0ffee")};
        server = LocalServer.start();
        System.setProperty(ServerUrls.PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty(ServerUrls.PROPERTY);
        server.stop();
    }

    @Test
    public void aVersionTheServerRefusesIsToldToUpdate() {
        // With minimum 2 and latest 3, the installed version 1 is below the minimum, so the label
        // must read update_required formatted with 3.
        server.data().minimumAppVersion = 2;
        server.data().latestAppVersion = 3;

        VersionChecker_ checker = Robolectric.buildActivity(VersionChecker_.class).setup().get();
        TextView version = checker.findViewById(R.id.version);
        // The label starts as "1.0"; any other text means the check has answered.
        waitFor(() -> !version.getText().toString().equals("1.0"));

        assertEquals(app.getString(R.string.update_required, 3), version.getText().toString());
        assertEquals(1, (int) prefs.appVersion().get());
        assertFalse(checker.isFinishing());
    }

    @Test
    public void withoutTheServerTheCheckSaysSoAndStays() {
        // Stopped before the activity is built, so every request fails to connect.
        server.stop();

        VersionChecker_ checker = Robolectric.buildActivity(VersionChecker_.class).setup().get();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        // the maintenance texts can't be had either
        assertEquals(app.getString(R.string.errorMaybeNoAvailableInternet), ShadowToast.getTextOfLatestToast());
        assertFalse(checker.isFinishing());
        assertEquals("1.0", ((TextView) checker.findViewById(R.id.version)).getText().toString());
    }

    @Test
    public void aServerThatDoesNotAnswerShowsTheMaintenanceTextOfTheCurrentLocale() throws Exception {
        Locale before = Locale.getDefault();
        // takes the check's connection into its backlog and never answers
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty(ServerUrls.PROPERTY, "http://127.0.0.1:" + silent.getLocalPort());
            VersionChecker_ checker = Robolectric.buildActivity(VersionChecker_.class).setup().get();
            // the maintenance texts come from the files server, which still answers
            System.setProperty(ServerUrls.PROPERTY, server.url());
            // The locale is changed only after the build, and the assertion expects the pt_BR
            // text.
            Locale.setDefault(new Locale("pt", "BR"));
            // after the client's read timeout of 10 seconds
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

            assertEquals(server.data().maintenance.get("pt_BR"), ShadowToast.getTextOfLatestToast());
            assertFalse(checker.isFinishing());
        } finally {
            // Restored in finally so a failed assertion does not leave pt_BR as the default for
            // later tests in the same JVM.
            Locale.setDefault(before);
        }
    }

    @Test
    public void aNewPushTokenIsRegisteredOnceAndStored() {
        ServerData.Account demo = server.data().accountByEmail(ServerData.DEMO_EMAIL);
        SignIn.demo();
        // the next start
        VersionChecker_ checker = Robolectric.buildActivity(VersionChecker_.class).setup().get();

        // as FirebaseMessaging hands the token to the listener VersionChecker_ gives it
        new VersionSuccessListener(checker).onSuccess("token-1");
        waitFor(() -> "token-1".equals(prefs.pushToken().get()));
        // the server takes the caller from HeaderInterceptor's UserID and ApiToken and keeps its other headers
        ServerData.Device device = server.data().devices.get("token-1");
        assertEquals(demo.userId, device.userId);
        assertEquals(String.valueOf(demo.profileId), device.profileId);
        assertEquals("lumo_android", device.platform);
        assertEquals("lumo v1 Android 35 id" + demo.userId, device.userAgent);

        // A repeat of token-1 followed by token-2: the assertSame below shows the repeat left the
        // stored record untouched.
        new VersionSuccessListener(checker).onSuccess("token-1");
        new VersionSuccessListener(checker).onSuccess("token-2");
        waitFor(() -> "token-2".equals(prefs.pushToken().get()));
        assertSame(device, server.data().devices.get("token-1"));
        assertTrue(server.data().devices.get("token-2").active);
    }

    private static void waitFor(BooleanSupplier done) {
        // The condition is tested first, so one already true returns without idling; the deadline
        // is 15 seconds from the call.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            // Fails with "timed out" instead of hanging once the deadline passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes an AssertionError so the test fails rather than carrying
                // on.
                throw new AssertionError(e);
            }
        }
    }
}
