/*
 * Robolectric tests that hand push payloads to the messaging listener service, then read what the
 * shadow NotificationManager holds and replay taps on the posted notifications. signIn starts a
 * local server for each test and points ServerUrls at it through a system property before the demo
 * sign-in runs. It also clears the listener's static publication and profile lists, which are the
 * state that carries over from one push to the next. receive builds a new listener for every push.
 * tapOn sends a notification's content intent. opened runs the NotificationRedirect_ activity that
 * the tap starts and lists the screens it opens, bottom of the back stack first. screens reduces
 * those screens to class names for the assertions.
 */
package network.amy.cloud_messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;

import com.fleeber.R;
import com.fleeber.api.domain.enumx.NotificationType;
import com.fleeber.api.domain.enumx.ProfileTypeBase;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import network.amy.SignIn;
import network.amy.activities.home.HomeActivity_;
import network.amy.messages.PublicationActivity_;
import network.amy.profiles.BandProfile_;
import network.amy.react.chats.ChatMessagesActivity_;
import network.amy.sync.SyncAdapterTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.LocalServer;
import server.ServerData;
import unnamed.ActivityPresenter;
import unnamed.ServerUrls;

/**
 * Push messages: the listener the manifest declares shows them, and a tap on one goes
 * through NotificationRedirect_.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Gives the preference handles that the tests use to reset the notification counts and to
     * switch follow notifications off.
     */
    private final ActivityPresenter prefs = new ActivityPresenter(app);
    /**
     * The shadow of this manager is where every posted notification is read and where a tap's
     * content intent is taken from.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Started anew in signIn and stopped in stopServer, so each test sees fresh server data.
     */
    private LocalServer server;
    /**
     * The signed-in account; its profileId is used as a chat participant and as the owner of the
     * unread server notification.
     */
    private ServerData.Account demo;

    @Before
    public void signIn() throws Exception {
        // Runs before anything else in signIn, so no sync state from an earlier test is left in
        // place when this test signs in.
        SyncAdapterTest.resetSyncSingletons();
        // an installed app is signed, and HeaderInterceptor sends the certificate's digest
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new Signature[] {new Signature("c0ffee")};
        server = LocalServer.start();
        // Set before SignIn.demo runs; stopServer clears it again.
        System.setProperty(ServerUrls.PROPERTY, server.url());
        demo = server.data().accountByEmail(ServerData.DEMO_EMAIL);
        SignIn.demo();
        // what an earlier tap would have cleared
        FleeberFCMListener.publicationNotifications.clear();
        FleeberFCMListener.profileNotifications.clear();
    }

    @After
    public void stopServer() {
        // Cleared before the server stops, so no later test is handed the URL of a server that is
        // no longer running.
        System.clearProperty(ServerUrls.PROPERTY);
        server.stop();
    }

    @Test
    public void eachTypeIsShownWithItsTitleAndText() {
        // All the types are checked in one test, so the three lines after this one reset the state
        // before each type. Without the reset, a type's notification could be grouped with the one
        // before it.
        for (NotificationType type : NotificationType.values()) {
            prefs.publicationNotificationCount().put(0);
            prefs.profileNotificationCount().put(0);
            notifications.cancelAll();
            // Every push that receive builds also carries itemId 5, along with the type's own
            // title and text.
            receive(type, "Title of " + type, "Text of " + type);

            // Looked up under the id that NotificationHelper gives the type. The lookup is null
            // for the types that post nothing.
            Notification shown = shadowOf(notifications).getNotification(NotificationHelper.notificationIdFor(type));
            switch (type) {
                case PRIVATE_CHAT:
                case OTHER_INFO:
                case DEEP_LINK:
                    // chats come through the chat sync; the other two have no notification of their own
                    assertTrue(type.name(), shadowOf(notifications).getAllNotifications().isEmpty());
                    break;
                default:
                    // A type that arrives alone keeps the push's title and text unchanged.
                    assertNotNull(type.name(), shown);
                    assertEquals("Title of " + type, shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
                    assertEquals("Text of " + type, shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            }
        }
    }

    @Test
    public void twoOfOneTypeAreGrouped() {
        // A comment push and a note push are two types, but both end up in the one notification
        // checked under id 102.
        receive(NotificationType.PUBLICATION_COMMENT, "Ana", "commented on your video");
        receive(NotificationType.PUBLICATION_NOTE, "Echo", "liked your video");

        Notification shown = shadowOf(notifications).getNotification(102);
        // For the group, the title is the plural string filled in with the count, here 2. The text
        // joins the senders' titles with ", " in the order the pushes came: "Ana, Echo".
        assertEquals(app.getString(R.string.publicationsNotificationsTitle, 2), shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Ana, Echo", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The group holds one inbox line for each push.
        assertEquals(2, shown.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES).length);
    }

    @Test
    public void aTypeSwitchedOffShowsNothing() {
        prefs.followNotificationsEnabled().put(false);
        receive(NotificationType.PROFILE_FOLLOW, "Ana", "follows you");

        // The manager holds no notification under any id, so the switch covers the follow type
        // completely.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void aChatPushSyncsAndItsTwoMessagesComeAsOneInboxNotificationThatOpensTheChat() throws Exception {
        // A second account from the server's seed data. It sends both chat messages.
        long ana = server.data().accountByEmail("ana@fleeber.example").profileId;
        ServerData.Chat chat = new ServerData.Chat();
        chat.id = server.data().newId();
        chat.participants.add(ana);
        chat.participants.add(demo.profileId);
        chat.title = "Drums";
        chat.image = "/media/drums.jpg";
        for (String text : new String[] {"Are you free?", "We need a drummer"}) {
            ServerData.Message message = new ServerData.Message();
            message.id = server.data().newId();
            message.chatId = chat.id;
            message.senderId = ana;
            message.text = text;
            // Each message has been read only by its sender, so both are unread for the demo
            // account.
            message.readBy.add(ana);
            chat.messages.add(message);
        }
        // the login's sync has run before the chat comes
        SyncAdapterTest.runRequestedSync(app);
        // The chat is put on the server only after the first sync, so it is new when the push's
        // sync runs.
        server.data().chats.put(chat.id, chat);

        // The pair overrides the default itemId 5 with the chat's id.
        receive(NotificationType.PRIVATE_CHAT, "Ana Lima", "We need a drummer", "itemId", "" + chat.id);
        // This second sync is the one the push requested, and it pulls down the new chat.
        SyncAdapterTest.runRequestedSync(app);

        // The push itself posts nothing for a chat, so the one notification is the one the sync
        // posted, under id 103.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        CharSequence[] lines = shadowOf(notifications).getNotification(103).extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        // Each line is the sender's title followed by the text, and the newest message comes
        // first: "We need a drummer" was added second but is shown in lines[0].
        assertEquals("Ana Lima We need a drummer", lines[0].toString());
        assertEquals("Ana Lima Are you free?", lines[1].toString());
        List<Intent> opened = opened(tapOn(103));
        assertEquals(Arrays.asList(HomeActivity_.class.getName(), ChatMessagesActivity_.class.getName()), screens(opened));
        // The chat id goes to the chat screen as an int extra, so the expected long id is cast
        // before comparing.
        assertEquals((int) chat.id, opened.get(1).getIntExtra("chatId", 0));

        // the chat, which has a name and a picture of its own, leads to Ana's page
        ChatMessagesActivity_ screen = Robolectric.buildActivity(ChatMessagesActivity_.class, opened.get(1)).setup().get();
        // clickMenuItem returns true only when the screen handled the item.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.go_to_profile));
        assertEquals(ana, shadowOf(screen).getNextStartedActivity().getLongExtra("profileId", 0));
    }

    @Test
    public void aTapOnAPostedNotificationOpensItsScreenOverHome() throws Exception {
        ServerData.Notification unread = new ServerData.Notification();
        unread.id = server.data().newId();
        unread.profileId = demo.profileId;
        server.data().notifications.put(unread.id, unread);

        // The publication id arrives as the string "12" inside the extras JSON, and it reaches the
        // publication screen as the long extra 12.
        receive(NotificationType.PUBLICATION_COMMENT, "Ana", "commented on your video", "extras", "{\"publicationId\":\"12\"}",
                "notificationId", "" + unread.id);
        List<Intent> opened = opened(tapOn(102));
        assertEquals(Arrays.asList(HomeActivity_.class.getName(), PublicationActivity_.class.getName()), screens(opened));
        assertEquals(12L, opened.get(1).getLongExtra("publicationId", 0));
        // Home starts the new task that the publication is put on
        assertTrue((opened.get(0).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(unread.read);

        // the comment was tapped, so a follow that comes next opens its profile
        receive(NotificationType.PROFILE_FOLLOW, "Owls", "follows you", "extras", "{\"profileTypeBase\":\"BAND_ARTIST\"}");
        opened = opened(tapOn(100));
        assertEquals(Arrays.asList(HomeActivity_.class.getName(), BandProfile_.class.getName()), screens(opened));
        assertEquals(5L, opened.get(1).getLongExtra("profileId", 0));
        // a profile type this version doesn't know leads home
        receive(NotificationType.PROFILE_FOLLOW, "Owls", "follows you", "extras", "{\"profileTypeBase\":\"ORCHESTRA\"}");
        assertEquals(Arrays.asList(HomeActivity_.class.getName()), screens(opened(tapOn(100))));

        // An invite with no extras at all still opens a band page, under id 300.
        receive(NotificationType.BAND_INVITE, "Owls", "invite you to join");
        assertEquals(Arrays.asList(HomeActivity_.class.getName(), BandProfile_.class.getName()), screens(opened(tapOn(300))));
        // an open position opens its band's page
        receive(NotificationType.BAND_POSITION, "Owls", "look for a drummer", "extras", "{\"profileId\":\"7\"}");
        opened = opened(tapOn(300));
        assertEquals(7L, opened.get(1).getLongExtra("profileId", 0));
        assertEquals(ProfileTypeBase.BAND_ARTIST.getId(), opened.get(1).getIntExtra("profileType", -1));

        receive(NotificationType.FLEEBER_COMMUNICATION, "News", "Read all about it", "extras", "{\"urlRedirect\":\"https://fleeber.example/news\"}");
        // The link push's tap starts a single intent whose data is the URL from urlRedirect; no
        // Home screen is placed under it.
        assertEquals("https://fleeber.example/news", opened(tapOn(200)).get(0).getDataString());

        // a note on a publication and one on a profile are shown at once, so the second opens Home
        receive(NotificationType.PUBLICATION_NOTE, "Echo", "liked your video");
        receive(NotificationType.PROFILE_NOTE, "Echo", "liked your profile");
        assertEquals(Arrays.asList(HomeActivity_.class.getName()), screens(opened(tapOn(100))));
    }

    /**
     * Hands the listener a push as the FCM host does: its type, item 5, title, text and the given
     * key and value pairs.
     */
    private void receive(NotificationType type, String title, String text, String... more) {
        // A new service is built for every push, so any state between pushes lives outside the
        // instance, for example in the static lists that signIn clears.
        FleeberFCMListener listener = Robolectric.buildService(FleeberFCMListener_.class).create().get();
        Map<String, String> data = new HashMap<>();
        // The type travels as its enum name.
        data.put("notificationType", type.name());
        data.put("itemId", "5");
        data.put("title", title);
        data.put("message", text);
        // The extra arguments are read as key and value pairs. A pair may replace a default such
        // as itemId, and an odd count of arguments throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < more.length; i += 2) {
            data.put(more[i], more[i + 1]);
        }
        listener.onMessageReceived(new RemoteMessage.Builder("fleeber@gcm.googleapis.com").setData(data).build());
    }

    /**
     * Taps the posted notification as the system does, by sending its content intent; returns the
     * activity it starts.
     */
    private Intent tapOn(int notificationId) throws PendingIntent.CanceledException {
        // If nothing is posted under this id, the lookup is null and the call fails right here.
        shadowOf(notifications).getNotification(notificationId).contentIntent.send();
        // The content intent starts its activity from the application, so the result is read from
        // the application's shadow, not from an activity's.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The screens the tap's redirect starts, in the order of the back stack: the first is under
     * the others. The shadow hands the last started first.
     */
    private List<Intent> opened(Intent tap) {
        // Only create runs. The redirect must start its screens and finish within onCreate, which
        // the next line checks.
        NotificationRedirect_ redirect = Robolectric.buildActivity(NotificationRedirect_.class, tap).create().get();
        assertTrue(redirect.isFinishing());
        List<Intent> started = new ArrayList<>();
        for (Intent next = shadowOf(redirect).getNextStartedActivity(); next != null; next = shadowOf(redirect).getNextStartedActivity()) {
            // Inserting at the front reverses the shadow's order. If the shadow returns the
            // publication screen first and then Home, the list becomes [Home, publication].
            started.add(0, next);
        }
        return started;
    }

    private static List<String> screens(List<Intent> opened) {
        List<String> screens = new ArrayList<>();
        for (Intent intent : opened) {
            screens.add(intent.getComponent().getClassName());
        }
        return screens;
    }
}
