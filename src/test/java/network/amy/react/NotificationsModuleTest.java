/*
 * Checks NotificationsModule the way Home's notifications list calls it: the reload event, opening
 * each kind of notification, and accepting a band invite. The server starts once for the class,
 * with the URL property set before any test's app starts. Each test then signs in, builds Home and
 * takes the module. Notifications are created in the server's data through notification and passed
 * in the list's map shape through map. Started screens are read from Home through next. waitFor,
 * which the image picker test also uses, polls a condition while running the main looper, for work
 * that finishes off the test thread.
 */
package network.amy.react;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.react.bridge.JavaOnlyMap;
import com.fleeber.R;
import com.fleeber.api.domain.enumx.NotificationType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import network.amy.AmyApplication;
import network.amy.SignIn;
import network.amy.activities.home.HomeActivity_;
import network.amy.activities.events.EventActivity_;
import network.amy.messages.PublicationActivity_;
import network.amy.profiles.BandProfile_;
import network.amy.profiles.UserMusicianProfile_;
import network.amy.react.modules.NotificationsModule;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.LocalServer;
import server.ServerData;
import unnamed.ServerUrls;

/**
 * NotificationsModule's methods, called from Home's notifications tab as the list calls them,
 * against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsModuleTest {

    // The app makes its modules and their clients when it starts, so the server is up and the
    // app pointed at it before any test's app starts.
    private static LocalServer server;
    private final AmyApplication app = (AmyApplication) RuntimeEnvironment.getApplication();
    private ServerData.Account demo;
    private NotificationsModule module;
    private Activity screen;

    @BeforeClass
    public static void startServer() throws IOException {
        server = LocalServer.start();
        System.setProperty(ServerUrls.PROPERTY, server.url());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty(ServerUrls.PROPERTY);
        server.stop();
    }

    @Before
    public void signInAndOpenHome() {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new Signature[] {new Signature("c0ffee")};
        // Read per test; the notifications each test creates are addressed to this profile.
        demo = server.data().accountByEmail(ServerData.DEMO_EMAIL);
        screen = Robolectric.buildActivity(HomeActivity_.class, SignIn.demo()).setup().get();
        module = app.reactModules.notificationsModule;
    }

    @Test
    public void getNotificationsAsksTheListToReload() {
        List<String> events = new ArrayList<>();
        app.reactContext.addDeviceEventListener((name, data) -> events.add(name));
        module.getNotifications();
        // Only the first event's name is checked, so events emitted after it do not fail the test.
        assertEquals("get_notifications", events.get(0));
    }

    @Test
    public void openingANotificationMarksItReadAndOpensItsScreen() {
        long ana = server.data().accountByEmail("ana@fleeber.example").profileId;
        // Any publication works; its id is both the item id and the publicationId in the extras.
        ServerData.Publication wall = server.data().publications.values().iterator().next();

        ServerData.Notification comment = notification(NotificationType.PUBLICATION_COMMENT, wall.id, ana);
        // The extras go in as a JSON string. The read flag is checked right after the call, so
        // marking the notification read must be done before openNotification returns.
        module.openNotification(map(comment, "{\"publicationId\":\"" + wall.id + "\"}", null));
        assertTrue(comment.read);
        Intent next = next();
        assertEquals(PublicationActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals(wall.id, next.getLongExtra("wallPubId", 0));

        module.openNotification(map(notification(NotificationType.PROFILE_FOLLOW, ana, ana),
                "{\"profileTypeBase\":\"USER_MUSICIAN\"}", null));
        // Each next pops one intent, so every opening is checked before the next notification is
        // opened.
        next = next();
        assertEquals(UserMusicianProfile_.class.getName(), next.getComponent().getClassName());
        assertEquals(ana, next.getLongExtra("profileId", 0));
        // a profile type this version doesn't know opens nothing
        module.openNotification(map(notification(NotificationType.PROFILE_FOLLOW, ana, ana),
                "{\"profileTypeBase\":\"ORCHESTRA\"}", null));
        // null means no screen was started at all.
        assertNull(next());

        // Any event works; its id becomes the notification's item.
        long gig = server.data().events.keySet().iterator().next();
        module.openNotification(map(notification(NotificationType.EVENT_INVITE, gig, ana),
                "{\"positionId\":\"3\",\"inviteId\":\"4\"}", null));
        next = next();
        assertEquals(EventActivity_.class.getName(), next.getComponent().getClassName());
        // the event page, at the position it invites to
        WebView page = Robolectric.buildActivity(EventActivity_.class, next).setup().get().findViewById(R.id.mWebView);
        // The page URL is the event id followed by position 3 and invite 4 as query parameters.
        assertEquals("https://shared.service.example/event/" + gig + "?position=3&invite=4", shadowOf(page).getLastLoadedUrl());

        // A deep link is opened as a VIEW intent on its own URL; the item id, 7, plays no part in
        // what is checked.
        module.openNotification(map(notification(NotificationType.DEEP_LINK, 7, ana),
                "{}", "https://bandly.example/musician/ana.lima"));
        next = next();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("https://bandly.example/musician/ana.lima", next.getDataString());
    }

    @Test
    public void acceptingABandInviteJoinsTheBandAndOpensItsPage() {
        ServerData.Invite invite = server.data().invites.values().iterator().next();
        ServerData.Notification notification = null;
        // Looks for the band invite notification of that invite; if several match, the last one
        // iterated is kept.
        for (ServerData.Notification candidate : server.data().notifications.values()) {
            if (candidate.type == NotificationType.BAND_INVITE && candidate.itemId == invite.id) {
                notification = candidate;
            }
        }
        // With pending set to true, opening shows a dialog, and its positive button accepts.
        module.openNotification(map(notification, "{\"bandProfileId\":\"" + invite.bandId
                + "\",\"pending\":\"true\",\"bandName\":\"The Night Owls\"}", null));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Acceptance reaches the server in the background, so the test polls the flag; equals on
        // Boolean.TRUE also copes with a flag that is still null.
        waitFor(() -> Boolean.TRUE.equals(invite.accepted));
        assertTrue(server.data().members(invite.bandId).contains(demo.profileId));
        Intent[] band = new Intent[1];
        // The band page starts only after the server answers, so the intent is polled; the
        // one-slot array lets the lambda keep what it popped.
        waitFor(() -> (band[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(BandProfile_.class.getName(), band[0].getComponent().getClassName());
        assertEquals(invite.bandId, band[0].getLongExtra("profileId", 0));
    }

    private ServerData.Notification notification(NotificationType type, long itemId, long from) {
        server.data().notify(demo.profileId, type, itemId, from);
        // The returned notification is whichever comes last when the server's notifications are
        // iterated after notify.
        ServerData.Notification last = null;
        for (ServerData.Notification notification : server.data().notifications.values()) {
            last = notification;
        }
        return last;
    }

    /**
     * The notification as the list hands it: the list sends its type's ordinal.
     */
    private static JavaOnlyMap map(ServerData.Notification notification, String extras, String deepLink) {
        JavaOnlyMap map = new JavaOnlyMap();
        // Ids are narrowed to int, as the list sends them.
        map.putInt("id", (int) notification.id);
        // The ordinal, not an id, so the module decodes the type by the enum's declaration order.
        map.putInt("notificationTypeId", notification.type.ordinal());
        map.putInt("itemId", (int) notification.itemId);
        map.putString("jsonExtras", extras);
        map.putString("deepLink", deepLink);
        return map;
    }

    private Intent next() {
        return shadowOf(screen).getNextStartedActivity();
    }

    static void waitFor(BooleanSupplier done) {
        // Deadline of 15 seconds from the first call, checked on each round before waiting again.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs posted main-thread work each round, where results of background work are
            // delivered.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Waits 20 ms between checks so background threads can progress.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
    }
}
