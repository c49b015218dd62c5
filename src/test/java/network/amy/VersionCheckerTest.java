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
 * The version check and the push token of issue 14, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckerTest {

    private final Application app = RuntimeEnvironment.getApplication();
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
        server.data().minimumAppVersion = 2;
        server.data().latestAppVersion = 3;
        prefs.latitude().put(Double.doubleToLongBits(38.72));
        prefs.longitude().put(Double.doubleToLongBits(-9.14));

        VersionChecker_ checker = Robolectric.buildActivity(VersionChecker_.class).setup().get();
        TextView version = checker.findViewById(R.id.version);
        waitFor(() -> !version.getText().toString().equals("1.0"));

        assertEquals(app.getString(R.string.update_required, 3), version.getText().toString());
        assertEquals(1, (int) prefs.appVersion().get());
        assertFalse(checker.isFinishing());
    }

    @Test
    public void withoutTheServerTheCheckSaysSoAndStays() {
        server.stop();

        VersionChecker_ checker = Robolectric.buildActivity(VersionChecker_.class).setup().get();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        assertFalse(checker.isFinishing());
        assertEquals("1.0", ((TextView) checker.findViewById(R.id.version)).getText().toString());
    }

    @Test
    public void aNewPushTokenIsRegisteredOnceAndStored() {
        ServerData.Account demo = server.data().accountByEmail(ServerData.DEMO_EMAIL);
        demo.apiToken = ServerData.newToken();
        prefs.edit().userId().put(demo.userId).profileId().put(demo.profileId).apiToken().put(demo.apiToken).apply();
        VersionChecker_ checker = Robolectric.buildActivity(VersionChecker_.class).setup().get();

        // as FirebaseMessaging hands the token to the listener VersionChecker_ gives it
        new VersionSuccessListener(checker).onSuccess("token-1");
        waitFor(() -> "token-1".equals(prefs.pushToken().get()));
        ServerData.Device device = server.data().devices.get("token-1");
        assertEquals(demo.userId, device.userId);

        new VersionSuccessListener(checker).onSuccess("token-1");
        new VersionSuccessListener(checker).onSuccess("token-2");
        waitFor(() -> "token-2".equals(prefs.pushToken().get()));
        assertSame(device, server.data().devices.get("token-1"));
        assertTrue(server.data().devices.get("token-2").active);
    }

    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
