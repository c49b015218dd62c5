package network.amy;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.ServerData;

/**
 * Signs in as a user does: the location permission allowed, then the launcher's e-mail login, over
 * HTTP to the server stand-in that the server setting points at.
 */
public final class SignIn {

    private SignIn() {
    }

    /**
     * Signs the demo account in; gives the start of the Home that follows.
     */
    public static Intent demo() {
        return demo(null);
    }

    /**
     * Signs the demo account in on the launcher that the intent starts; gives the last screen that
     * the launcher opens.
     */
    public static Intent demo(Intent launcher) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Splash_ splash = Robolectric.buildActivity(Splash_.class, launcher).setup().get();
        StartAndLoginTest.openEmailLogin(splash, ServerData.DEMO_EMAIL, ServerData.DEMO_PASSWORD);
        // the login runs on TaskScheduler threads and reports on the main looper
        StartAndLoginTest.waitFor(splash::isFinishing);
        return shadowOf(splash).getNextStartedActivity();
    }
}
