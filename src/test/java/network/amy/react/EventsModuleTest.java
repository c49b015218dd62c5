/*
 * Drives EventsModule's methods the way the React JavaScript calls them and checks what each one
 * causes in a signed-in app. Each test starts a local server, points the app's server URL property
 * at it, builds Home, and then takes the module from the application's module holder. Teardown
 * clears the property before stopping the server. Screen-opening calls are checked through open:
 * it takes the next intent started by the React context's current activity, builds that screen and
 * compares its React component. Emitted events are caught by a listener on the React context.
 */
package network.amy.react;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.facebook.react.ReactRootView;
import com.fleeber.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import network.amy.AmyApplication;
import network.amy.SignIn;
import network.amy.activities.events.EventActivity_;
import network.amy.activities.home.HomeActivity_;
import network.amy.react.events.CreateEventReactActivity_;
import network.amy.react.events.EditJamInformationReactActivity_;
import network.amy.react.events.InviteForPosition_;
import network.amy.react.modules.EventsModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.LocalServer;
import unnamed.ServerUrls;

/**
 * EventsModule's methods, called from a React screen as its JS calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsModuleTest {

    /**
     * Robolectric's application for the test, cast to the app's own class so its React context and
     * module holder can be reached.
     */
    private final AmyApplication app = (AmyApplication) RuntimeEnvironment.getApplication();
    private EventsModule module;
    private LocalServer server;

    @Before
    public void signInAndOpenHome() throws IOException {
        // Replaces the package's signature list with a single fixed signature before any screen is
        // built.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new Signature[] {new Signature("c0ffee")};
        server = LocalServer.start();
        // Set before Home is built, so the app's requests go to this test's server.
        System.setProperty(ServerUrls.PROPERTY, server.url());
        Robolectric.buildActivity(HomeActivity_.class, SignIn.demo()).setup();
        // Taken after Home is set up; every test calls the module from this field.
        module = app.reactModules.eventsModule;
    }

    @After
    public void stopServer() {
        // Cleared first, so no later test can read the URL of a server that has stopped.
        System.clearProperty(ServerUrls.PROPERTY);
        server.stop();
    }

    @Test
    public void openEventShowsTheEventPage() {
        // openEvent opens a native web page rather than a React screen, so open is given no
        // component to check.
        module.openEvent(7);
        EventActivity_ event = open(EventActivity_.class, null);
        WebView page = event.findViewById(R.id.mWebView);
        // The page loads a URL built from the event id, 7, and registers a JavaScript interface on
        // the web view.
        assertEquals("https://share.events.example/event/7", shadowOf(page).getLastLoadedUrl());
        assertNotNull(shadowOf(page).getJavascriptInterface("NativeFleeber"));
    }

    @Test
    public void theEventScreensOpenWithTheirTitlesAndProperties() {
        // Each call starts one screen and each open pops that one intent, so calls and opens must
        // alternate in this order.
        module.createEvent();
        assertEquals("Create event", title(open(CreateEventReactActivity_.class, "CreateEvent")));
        // Editing reuses the CreateEvent component; it differs from creating only by its title and
        // the eventId property.
        module.openEventEdition(7);
        Activity edition = open(CreateEventReactActivity_.class, "CreateEvent");
        assertEquals("Edit event", title(edition));
        assertEquals(7, root(edition).getAppProperties().getInt("eventId"));
        // Takes the event id and a position id; only the position id, 3, is checked as a property.
        module.openJamSessionEdit(7, 3);
        Activity jam = open(EditJamInformationReactActivity_.class, "EditJamInformation");
        assertEquals("Jam session information", title(jam));
        assertEquals(3, root(jam).getAppProperties().getInt("positionId"));
        module.inviteForPosition(3);
        Activity invite = open(InviteForPosition_.class, "InviteForPosition");
        assertEquals("Invite", title(invite));
        assertEquals(3, root(invite).getAppProperties().getInt("positionId"));
    }

    @Test
    public void reloadEventsAndSendInvitesEmitTheirEvents() {
        List<String> events = new ArrayList<>();
        // Records only the event names, in the order the module emits them.
        app.reactContext.addDeviceEventListener((name, data) -> events.add(name));
        module.reloadEvents();
        module.sendInvites();
        // The list must hold exactly these two names, so any extra event emitted by either call
        // fails the test.
        assertEquals(Arrays.asList("reload_events", "send_invites"), events);
    }

    /**
     * Pops the next intent queued on whichever activity the React context holds as current, so it
     * fails if the module started nothing or a different screen. A null component skips the root
     * view check, for screens that have no React root.
     */
    private <T extends Activity> T open(Class<T> type, String component) {
        Intent next = shadowOf(app.reactContext.getCurrentActivity()).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Built from the module's own intent, so the screen sees the extras the module put there.
        T opened = Robolectric.buildActivity(type, next).setup().get();
        if (component != null) {
            assertEquals(component, root(opened).getJSModuleName());
        }
        return opened;
    }

    private static ReactRootView root(Activity screen) {
        // Every React screen here hosts its root view under the reactRoot id.
        return screen.findViewById(R.id.reactRoot);
    }

    private static String title(Activity screen) {
        // String.valueOf turns the toolbar's CharSequence title into a String that assertEquals
        // can compare.
        return String.valueOf(((Toolbar) screen.findViewById(R.id.toolbar)).getTitle());
    }
}
