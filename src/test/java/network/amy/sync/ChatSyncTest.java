/*
 * Checks that a requested sync sends chats and messages written offline to a local server and
 * brings the server's chats, unread counts and chat notification into the app. Each test fills the
 * LocalServer's data, signs in with SignIn.demo, and then calls SyncAdapterTest.runRequestedSync.
 * That call waits for the sync request and runs the adapter of the declared sync service in this
 * process. The assertions then read Realm, the server's data, the sent broadcasts and the posted
 * notifications. The @Before method resets the per-process sync singletons, publishes the server's
 * URL and empties Realm, so each test starts with no chats; the @After method clears the URL and
 * stops the server.
 */
package network.amy.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.Signature;

import com.fleeber.R;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;

import network.amy.SignIn;
import network.amy.cloud_messaging.FleeberFCMListener_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.realm.Realm;
import io.realm.RealmList;
import server.LocalServer;
import server.ServerData;
import unnamed.ActivityPresenter;
import unnamed.ChatParticipant;
import unnamed.ChatRealmModel;
import unnamed.RealmMessage;
import unnamed.ServerUrls;

/**
 * The chat part of the sync, as the login or a chat's push asks for it, through the
 * adapter of the manifest's sync service.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSyncTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;
    private ServerData.Account demo;

    @Before
    public void startServer() throws Exception {
        // The sync helper and chat notifier keep the application they were first made for, so they
        // are cleared before this test's application is used.
        SyncAdapterTest.resetSyncSingletons();
        // an installed app is signed, and HeaderInterceptor sends the certificate's digest
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new Signature[] {new Signature("c0ffee")};
        server = LocalServer.start();
        // The server's address is published under ServerUrls.PROPERTY; stopServer clears it so it
        // doesn't outlive the server.
        System.setProperty(ServerUrls.PROPERTY, server.url());
        demo = server.data().accountByEmail(ServerData.DEMO_EMAIL);
        // Realm is emptied so that counts such as the two chats asserted later see only this
        // test's rows.
        Realm.getDefaultInstance().executeTransaction(realm -> realm.deleteAll());
    }

    @After
    public void stopServer() {
        System.clearProperty(ServerUrls.PROPERTY);
        server.stop();
    }

    @Test
    public void aChatWrittenOfflineIsSentAndTheServersChatsLand() throws Exception {
        long ana = server.data().accountByEmail("ana@fleeber.example").profileId;
        long studio = server.data().accountByEmail("studio@fleeber.example").profileId;
        ServerData.Chat withAna = new ServerData.Chat();
        withAna.id = server.data().newId();
        withAna.participants.add(ana);
        withAna.participants.add(demo.profileId);
        for (String text : new String[] {"Are you free on Friday?", "We need a drummer"}) {
            ServerData.Message message = new ServerData.Message();
            message.id = server.data().newId();
            message.chatId = withAna.id;
            message.senderId = ana;
            message.text = text;
            message.created = new Date();
            // Each message is read only by Ana, so both count as unread for the demo profile.
            message.readBy.add(ana);
            withAna.messages.add(message);
        }
        server.data().chats.put(withAna.id, withAna);
        // Signing in asks for the sync that runRequestedSync waits for.
        SignIn.demo();
        // what the chat screens' script keeps in Realm while the device is offline
        Realm.getDefaultInstance().executeTransaction(realm -> {
            // a chat the user started offline, with its first message
            ChatRealmModel offline = new ChatRealmModel();
            // Negative ids mark rows written offline; after the sync the chat and its message are
            // expected only under ids the server assigned.
            offline.setId(-1L);
            offline.setProfileOwner(demo.profileId);
            ChatParticipant participant = new ChatParticipant();
            participant.setId(studio);
            RealmList<ChatParticipant> participants = new RealmList<>();
            participants.add(participant);
            offline.setParticipants(participants);
            realm.copyToRealmOrUpdate(offline);
            RealmMessage first = new RealmMessage();
            first.setId(-2L);
            // The first message points at the offline chat through its local id -1.
            first.setChatId(-1L);
            first.setSenderProfileId(demo.profileId);
            first.setMessage("Can I book the studio?");
            realm.copyToRealmOrUpdate(first);
            // a reply to Ana written offline
            RealmMessage reply = new RealmMessage();
            reply.setId(-3L);
            // The reply goes into a chat the server already has, so it joins Ana's two messages
            // there.
            reply.setChatId(withAna.id);
            reply.setSenderProfileId(demo.profileId);
            reply.setReceiverId(ana);
            reply.setMessage("Yes, I am");
            realm.copyToRealmOrUpdate(reply);
            // a chat the server doesn't know
            ChatRealmModel gone = new ChatRealmModel();
            gone.setId(424242L);
            // The chat is marked synced but is absent from the server, so the sync is expected to
            // delete it.
            gone.setSynced(true);
            realm.copyToRealmOrUpdate(gone);
        });

        SyncAdapterTest.runRequestedSync(app);

        // The server chooses the new chat's id, so the chat is found by participant; Ana's chat
        // lacks studio, so only the chat made by the sync matches.
        ServerData.Chat withStudio = null;
        for (ServerData.Chat chat : server.data().chats.values()) {
            withStudio = chat.participants.contains(studio) ? chat : withStudio;
        }
        assertEquals("Can I book the studio?", withStudio.messages.get(0).text);
        Realm realm = Realm.getDefaultInstance();
        assertNotNull(realm.where(ChatRealmModel.class).equalTo("id", withStudio.id).findFirst());
        // each sent message is stored once, under the server's id
        assertEquals(1, realm.where(RealmMessage.class).equalTo("chatId", withStudio.id).findAll().size());
        // Three messages: Ana's two plus the offline reply.
        assertEquals(3, realm.where(RealmMessage.class).equalTo("chatId", withAna.id).findAll().size());
        // Two chats are left, Ana's and the studio chat; the local -1 chat and chat 424242 are
        // gone.
        assertEquals(2, realm.where(ChatRealmModel.class).findAll().size());
        assertNull(realm.where(ChatRealmModel.class).equalTo("id", 424242L).findFirst());
        // Two unread: both of Ana's messages are read only by Ana, and the demo profile's own
        // reply doesn't count.
        assertEquals(2, realm.where(ChatRealmModel.class).equalTo("id", withAna.id).findFirst().getUnreadCount());
        // Only Ana's chat has unread messages; the studio chat holds just the demo profile's own
        // message.
        assertEquals(1, (int) new ActivityPresenter(app).unreadChatCount().get());
        int chatSyncs = 0;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // Broadcasts are counted by their action, so other broadcasts are ignored.
            chatSyncs += "chatSync".equals(sent.getAction()) ? 1 : 0;
        }
        assertEquals(2, chatSyncs);
    }

    @Test
    public void aMessageOfTheSameSecondInAnotherChatJoinsTheChatNotification() throws Exception {
        // Truncates to the start of the current second, e.g. 12345 ms becomes 12000, so the two
        // messages at +100 and +600 ms fall in the same second.
        long second = System.currentTimeMillis() / 1000 * 1000;
        write("ana@fleeber.example", "Are you free on Friday?", new Date(second + 100));
        SignIn.demo();
        // The first chat is synced before the second exists, so the second arrives through its own
        // sync.
        SyncAdapterTest.runRequestedSync(app);
        write("studio@fleeber.example", "Your session is booked", new Date(second + 600));
        // the server's push of the message asks for a sync
        Robolectric.buildService(FleeberFCMListener_.class).create().get().onMessageReceived(
                new RemoteMessage.Builder("fleeber@gcm.googleapis.com").addData("notificationType", "PRIVATE_CHAT")
                        .addData("title", "Echo Studio").addData("message", "Your session is booked").build());
        // The push has asked for a sync; this runs it.
        SyncAdapterTest.runRequestedSync(app);

        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(103);
        // The expected subtitle is chatSubtitle formatted with 2 and 2, so the studio chat's
        // message must be counted together with Ana's, not replace it.
        assertEquals(app.getString(R.string.chatSubtitle, 2, 2), shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /**
     * A new chat of the account's profile with the demo profile, holding one unread message.
     */
    private void write(String email, String text, Date created) {
        long sender = server.data().accountByEmail(email).profileId;
        ServerData.Chat chat = new ServerData.Chat();
        chat.id = server.data().newId();
        chat.participants.add(sender);
        chat.participants.add(demo.profileId);
        ServerData.Message message = new ServerData.Message();
        message.id = server.data().newId();
        message.chatId = chat.id;
        message.senderId = sender;
        message.text = text;
        message.created = created;
        // Only the sender has read the message, so it is unread for the demo profile.
        message.readBy.add(sender);
        chat.messages.add(message);
        server.data().chats.put(chat.id, chat);
    }
}
