package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;

import com.fleeber.api.domain.chat.Chat;
import com.fleeber.api.domain.chat.ChatMessage;
import com.fleeber.api.domain.chat.MessageResponse;
import com.fleeber.api.domain.notes.ProfileNote;
import com.fleeber.api.domain.profiles.band.OpenPositionBasicData;
import com.fleeber.api.domain.publications.MessageGroupData;
import com.fleeber.api.domain.publications.NewPublicationData;
import com.fleeber.api.domain.publications.PublicationData;
import com.google.gson.Gson;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

import server.LocalServer;
import server.ServerData;

/** Publications, notes, chats and band invites, through the clients, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MoreClientsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private LocalServer server;
    private ServerData.Account demo;
    private long ana;

    @Before
    public void signIn() throws Exception {
        server = LocalServer.start();
        System.setProperty(ServerUrls.PROPERTY, server.url());
        // an installed app is signed, and HeaderInterceptor sends the certificate's digest
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .signatures = new Signature[] {new Signature("c0ffee")};
        // signed in as after an e-mail login
        demo = server.data().accountByEmail(ServerData.DEMO_EMAIL);
        demo.apiToken = ServerData.newToken();
        new ActivityPresenter(context).edit()
                .userId().put(demo.userId)
                .profileId().put(demo.profileId)
                .apiToken().put(demo.apiToken)
                .apply();
        ana = server.data().accountByEmail("ana@fleeber.example").profileId;
    }

    @After
    public void stopServer() {
        System.clearProperty(ServerUrls.PROPERTY);
        server.stop();
    }

    @Test
    public void aPublicationWithAPictureGetsAReplyAndANote() throws Exception {
        PublicationApi publications = new PublicationApi();
        wire(publications.getClient());
        NoteApi notes = new NoteApi();
        wire(notes.getClient());
        byte[] picture = {1, 2, 3, 4};

        NewPublicationData wall = new NewPublicationData();
        wall.setSenderId(demo.profileId);
        wall.setReceiverId(demo.profileId);
        wall.setContent("New song tonight");
        wall.setFirstMessage(true);
        Long wallId = publications.postPublication(form(wall, picture, "jpg"));
        NewPublicationData reply = new NewPublicationData();
        reply.setSenderId(demo.profileId);
        reply.setChatId(wallId);
        reply.setContent("Starts at nine");
        publications.postPublication(form(reply, new byte[0], ""));
        assertTrue(notes.toggleNote(wallId).getResponse());

        MessageGroupData group = publications.getMessageGroup(wallId);
        assertEquals(Long.valueOf(demo.profileId), group.getTargetProfileId());
        List<PublicationData> messages = group.getMessages();
        assertEquals(Arrays.asList("New song tonight", "Starts at nine"),
                Arrays.asList(messages.get(0).getMessage(), messages.get(1).getMessage()));
        assertEquals("Dana Demo", messages.get(0).getSenderName());
        assertNotNull(messages.get(0).getDataHora());
        assertEquals(1, messages.get(0).getNotesReceived());
        assertTrue(messages.get(0).isGaveNote());
        assertFalse(messages.get(1).isGaveNote());
        // the picture is served where the publication says
        try (InputStream in = new URL(messages.get(0).getMedia().getPicUrl()).openStream()) {
            assertArrayEquals(picture, in.readAllBytes());
        }
    }

    @Test
    public void notesSetOnAProfileComeBackUntilTakenBack() {
        NotesApiStore notes = new NotesApiStore();
        wire(notes.getClient());

        assertTrue(notes.setProfileNote(ana, true));
        assertFalse(notes.setPublicationNote(987654L, true));
        List<ProfileNote> given = notes.getProfileNotes();
        assertEquals(1, given.size());
        assertEquals(Long.valueOf(ana), given.get(0).getProfileID());
        assertTrue(given.get(0).isHasNote());
        assertNotNull(given.get(0).getCreated());

        assertTrue(notes.setProfileNote(ana, false));
        assertTrue(notes.getProfileNotes().isEmpty());
    }

    @Test
    public void aPrivateMessageStartsAChatThatTheListShows() {
        ChatApiDataSource chats = new ChatApiDataSource();
        wire(chats.getApi());
        MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        form.add("message", "{\"message\":\"Hi Ana, still need a drummer?\"}");
        form.add("file", new byte[0]);
        form.add("fileExtension", "");

        MessageResponse sent = chats.sendPrivateMessage(ana, form);
        long chatId = sent.getChatID();

        List<Chat> list = chats.getChats();
        assertEquals(1, list.size());
        assertEquals(Long.valueOf(chatId), list.get(0).getId());
        assertEquals("Ana Lima", list.get(0).getTitle());
        assertEquals("Hi Ana, still need a drummer?", list.get(0).getLastMessage());
        assertEquals(Chat.getHash(Arrays.asList(demo.profileId, ana)), list.get(0).getHash());
        List<ChatMessage> messages = chats.getMessages(chatId);
        assertEquals(sent.getServerID(), messages.get(0).getMessageID());
        assertTrue(messages.get(0).isRead());
        assertEquals(Collections.singletonList(424242L), chats.getInvalidChatIds(Arrays.asList(chatId, 424242L)));
    }

    @Test
    public void theBandsInviteIsAnsweredOnce() {
        PositionRepository positions = new PositionRepository();
        wire(positions.getClient());
        ServerData.Invite invite = server.data().invites.values().iterator().next();

        List<OpenPositionBasicData> open = positions.getOpenPositions(invite.bandId);
        assertEquals("Drums", open.get(0).getTalentName());
        assertTrue(positions.answerBandInvite(invite.id, true));
        assertFalse(positions.answerBandInvite(invite.id, false));
        assertTrue(server.data().members(invite.bandId).contains(demo.profileId));
    }

    private static MultiValueMap<String, Object> form(NewPublicationData message, byte[] file, String extension) {
        MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        form.add("message", new Gson().toJson(message));
        form.add("file", file);
        form.add("fileExtension", extension);
        return form;
    }

    /** Default timeouts and the header bean, as the app's beans set them up. */
    private void wire(RestTemplate rest) {
        NetworkErrorHandler.applyDefaultTimeouts(rest, NotificationConfigHelper.getInstance(context, null));
    }
}
