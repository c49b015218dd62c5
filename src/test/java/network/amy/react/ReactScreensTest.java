/*
 * Opens the app's React screens the way a user reaches them and checks each one: the component its
 * root view starts, its toolbar title and its initial properties. A local server starts for each
 * test and the app is pointed at it before Home is built. Home then leads to Settings and the
 * profiles list, and Settings leads to the new band screen. open idles the main looper, takes the
 * next intent that the given screen started and builds the expected screen from it. The remaining
 * helpers read the root view and the toolbar.
 */
package network.amy.react;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.facebook.react.ReactRootView;
import com.fleeber.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import network.amy.AmyApplication;
import network.amy.SignIn;
import network.amy.activities.home.HomeActivity_;
import network.amy.react.modules.SettingsModule;
import network.amy.react.profiles.MyProfilesList_;
import network.amy.react.profiles.edition.NewBandActivity_;
import network.amy.react.settings.SettingsActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import server.LocalServer;
import unnamed.ServerUrls;

/**
 * The React screens as the app opens them: each starts its component in the root view with its
 * title and initial properties.
 */
@RunWith(RobolectricTestRunner.class)
public class ReactScreensTest {

    private final AmyApplication app = (AmyApplication) RuntimeEnvironment.getApplication();

    private LocalServer server;
    private HomeActivity_ home;

    @Before
    public void signInAndOpenHome() throws IOException {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new Signature[] {new Signature("c0ffee")};
        server = LocalServer.start();
        System.setProperty(ServerUrls.PROPERTY, server.url());
        home = Robolectric.buildActivity(HomeActivity_.class, SignIn.demo()).setup().get();
    }

    @After
    public void stopServer() {
        System.clearProperty(ServerUrls.PROPERTY);
        server.stop();
    }

    @Test
    public void homeHostsTheNotificationsListAndItsDrawerOpensSettingsAndMyProfiles() {
        ((ViewGroup) home.findViewById(R.id.tabs)).getChildAt(HomeActivity_.NOTIFICATIONS_TAB).performClick();
        Fragment notifications = home.getSupportFragmentManager().findFragmentById(R.id.notificationsTab);
        assertEquals("NotificationsList", ((ReactRootView) notifications.getView()).getJSModuleName());
        // The tab's container must be shown, not only the fragment added to it.
        assertEquals(View.VISIBLE, home.findViewById(R.id.notificationsTab).getVisibility());

        // Settings and the profiles list are both started from Home, and each open pops the intent
        // its click queued, in click order.
        home.findViewById(R.id.settings).performClick();
        SettingsActivity_ settings = open(home, SettingsActivity_.class);
        assertEquals("Settings", component(settings));
        home.findViewById(R.id.myProfiles).performClick();
        MyProfilesList_ myProfiles = open(home, MyProfilesList_.class);
        assertEquals("MyProfilesList", component(myProfiles));
        assertEquals("Use Fleeber as", title(myProfiles));
    }

    @Test
    public void newBandStartsWithTheUserNameAndItsSaveMenuSendsSaveInfo() {
        List<String> events = new ArrayList<>();
        // Records only event names, from the moment the listener is added.
        app.reactContext.addDeviceEventListener((name, data) -> events.add(name));
        home.findViewById(R.id.settings).performClick();
        SettingsActivity_ settings = open(home, SettingsActivity_.class);
        // Called on the module from the React context, as the Settings JavaScript would call it;
        // the new band screen must be started from Settings.
        app.reactContext.getNativeModule(SettingsModule.class).createProfile("BAND");
        NewBandActivity_ newBand = open(settings, NewBandActivity_.class);

        assertEquals("NewBandProfile", component(newBand));
        // The signed-in user's name reaches the new band screen as the userName initial property.
        assertEquals("Dana Demo", root(newBand).getAppProperties().getString("userName"));
        ShadowActivity shadow = shadowOf(newBand);
        // clickMenuItem returns true only if the screen handled the save item.
        assertTrue(shadow.clickMenuItem(R.id.action_save));
        // Exactly one save_info over the whole test, so opening the screens emits nothing.
        assertEquals(Arrays.asList("save_info"), events);
    }

    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        // Idles first, because a click may post the start of the next screen.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Built from the started intent, so the screen receives the same extras the app put there.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static ReactRootView root(Activity screen) {
        return screen.findViewById(R.id.reactRoot);
    }

    private static String component(Activity screen) {
        return root(screen).getJSModuleName();
    }

    private static String title(Activity screen) {
        return String.valueOf(((Toolbar) screen.findViewById(R.id.toolbar)).getTitle());
    }
}
