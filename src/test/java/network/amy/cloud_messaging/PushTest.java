package network.amy.cloud_messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;

import com.fleeber.R;
import com.fleeber.api.domain.chat.Chat;
import com.fleeber.api.domain.chat.ChatMessage;
import com.fleeber.api.domain.enumx.NotificationType;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import network.amy.activities.home.HomeActivity_;
import network.amy.messages.PublicationActivity_;
import network.amy.profiles.BandProfile_;
import network.amy.react.chats.ChatMessagesActivity_;
import network.amy.util.helpers.AppChatNotifier;
import network.amy.util.helpers.ChatNotifier;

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
 * Push messages of issue 14: the listener the manifest declares shows them, and a tap on one goes
 * through NotificationRedirect_.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ActivityPresenter prefs = new ActivityPresenter(app);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private LocalServer server;
    private ServerData.Account demo;

    @Before
    public void signIn() throws IOException {
        // an installed app is signed, and HeaderInterceptor sends the certificate's digest
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new Signature[] {new Signature("c0ffee")};
        server = LocalServer.start();
        System.setProperty(ServerUrls.PROPERTY, server.url());
        demo = server.data().accountByEmail(ServerData.DEMO_EMAIL);
        demo.apiToken = ServerData.newToken();
        prefs.edit().userId().put(demo.userId).profileId().put(demo.profileId).apiToken().put(demo.apiToken)
                .accountName().put("dana").loggedIn().put(true).apply();
        // what an earlier tap would have cleared
        FleeberFCMListener.publicationNotifications.clear();
        FleeberFCMListener.profileNotifications.clear();
    }

    @After
    public void stopServer() {
        System.clearProperty(ServerUrls.PROPERTY);
        server.stop();
    }

    @Test
    public void eachTypeIsShownWithItsTitleAndText() {
        for (NotificationType type : NotificationType.values()) {
            prefs.publicationNotificationCount().put(0);
            prefs.profileNotificationCount().put(0);
            notifications.cancelAll();
            receive(type, "Title of " + type, "Text of " + type);

            Notification shown = shadowOf(notifications).getNotification(NotificationHelper.notificationIdFor(type));
            switch (type) {
                case PRIVATE_CHAT:
                case OTHER_INFO:
                case BAND_INVITE:
                case BAND_NEWS:
                case BAND_POSITION:
                case BAND_UPDATE:
                case DEEP_LINK:
                    // chats come through the chat sync; the listener lets none of the others through
                    assertTrue(type.name(), shadowOf(notifications).getAllNotifications().isEmpty());
                    break;
                default:
                    assertNotNull(type.name(), shown);
                    assertEquals("Title of " + type, shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
                    assertEquals("Text of " + type, shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            }
        }
    }

    @Test
    public void twoOfOneTypeAreGrouped() {
        receive(NotificationType.PUBLICATION_COMMENT, "Ana", "commented on your video");
        receive(NotificationType.PUBLICATION_NOTE, "Echo", "liked your video");

        Notification shown = shadowOf(notifications).getNotification(102);
        assertEquals(app.getString(R.string.publicationsNotificationsTitle, 2), shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Ana, Echo", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(2, shown.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES).length);
    }

    @Test
    public void aTypeSwitchedOffShowsNothing() {
        prefs.followNotificationsEnabled().put(false);
        receive(NotificationType.PROFILE_FOLLOW, "Ana", "follows you");

        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void twoChatMessagesComeAsOneInboxNotification() {
        ChatNotifier notifier = AppChatNotifier.getInstance(app);
        notifier.settings.lastChatNotificationTime().put(0L);
        Chat chat = new Gson().fromJson("{\"id\":70,\"participants\":[{\"id\":7,\"name\":\"Ana Lima\"},{\"id\":"
                + prefs.profileId().get() + ",\"name\":\"Dana Demo\"}]}", Chat.class);
        notifier.addMessages(Arrays.asList(message(1L, "Are you free?"), message(2L, "We need a drummer")), chat);
        notifier.showNotification();

        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification shown = shadowOf(notifications).getNotification(103);
        assertEquals("Ana", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        CharSequence[] lines = shown.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertEquals("Ana Lima We need a drummer", lines[0].toString());
        assertEquals("Ana Lima Are you free?", lines[1].toString());
    }

    @Test
    public void aTapMarksTheNotificationReadAndOpensItsScreen() {
        ServerData.Notification unread = new ServerData.Notification();
        unread.id = server.data().newId();
        unread.profileId = demo.profileId;
        server.data().notifications.put(unread.id, unread);

        Intent comments = tap(NotificationType.PUBLICATION_COMMENT, "{\"publicationId\":\"12\"}").putExtra("notificationId", unread.id);
        assertEquals(PublicationActivity_.class.getName(), opened(comments).getComponent().getClassName());
        assertTrue(unread.read);

        Intent profile = opened(tap(NotificationType.PROFILE_FOLLOW, "{\"profileTypeBase\":\"BAND_ARTIST\"}"));
        assertEquals(BandProfile_.class.getName(), profile.getComponent().getClassName());
        assertEquals(5L, profile.getLongExtra("profileId", 0));
        assertEquals(ChatMessagesActivity_.class.getName(), opened(tap(NotificationType.PRIVATE_CHAT, null)).getComponent().getClassName());
        assertEquals(BandProfile_.class.getName(), opened(tap(NotificationType.BAND_INVITE, null)).getComponent().getClassName());
        Intent web = opened(tap(NotificationType.FLEEBER_COMMUNICATION, null).putExtra("urlRedirect", "https://fleeber.example/news"));
        assertEquals("https://fleeber.example/news", web.getDataString());
        assertEquals(HomeActivity_.class.getName(), opened(tap(NotificationType.OTHER_INFO, null)).getComponent().getClassName());
        assertEquals(HomeActivity_.class.getName(), opened(tap(NotificationType.PROFILE_NOTE, null)
                .putExtra("multipleNotificationTypes", true)).getComponent().getClassName());
    }

    private void receive(NotificationType type, String title, String text) {
        FleeberFCMListener listener = Robolectric.buildService(FleeberFCMListener_.class).create().get();
        Map<String, String> data = new HashMap<>();
        data.put("notificationType", type.name());
        data.put("itemId", "5");
        data.put("title", title);
        data.put("message", text);
        listener.onMessageReceived(new RemoteMessage.Builder("fleeber@gcm.googleapis.com").setData(data).build());
    }

    private static ChatMessage message(long id, String text) {
        return new Gson().fromJson("{\"messageID\":" + id + ",\"chatID\":70,\"senderProfileID\":7,\"message\":\""
                + text + "\",\"created\":\"1970-01-01T00:00:0" + id + "Z\"}", ChatMessage.class);
    }

    private Intent tap(NotificationType type, String extras) {
        return new Intent(app, NotificationRedirect_.class).setAction(type.name()).putExtra("itemId", 5L)
                .putExtra("extras", extras);
    }

    /**
     * The screen the redirect opens, as the last of the activities it starts.
     */
    private Intent opened(Intent tap) {
        NotificationRedirect_ redirect = Robolectric.buildActivity(NotificationRedirect_.class, tap).create().get();
        assertTrue(redirect.isFinishing());
        Intent last = null;
        for (Intent next = shadowOf(redirect).getNextStartedActivity(); next != null; next = shadowOf(redirect).getNextStartedActivity()) {
            last = next;
        }
        return last;
    }
}
