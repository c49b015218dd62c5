/*
 * Runs one chat synchronisation pass between the server, reached through chatSource, and the local
 * Realm database. sync() works in fixed stages, each on its own Realm instance that it closes
 * afterwards: push unsynced chats, push unsynced messages sent by the current profile, drop chats
 * the server reports invalid, fetch all chats and their messages and save them, then delete
 * messages with neither text nor media. The writes happen inside transaction objects that are
 * given this manager and the query results. The enabled flag gates the whole pass and is read
 * again before the fetch stage.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;

import com.fleeber.api.domain.Profile;
import com.fleeber.api.domain.chat.Chat;
import com.fleeber.api.domain.chat.ChatMedia;
import com.fleeber.api.domain.chat.ChatMessage;
import com.fleeber.api.domain.enumx.MediaOrigin;
import com.google.gson.GsonBuilder;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import network.amy.util.helpers.ChatNotifier;

import org.springframework.web.client.HttpStatusCodeException;

public class ChatSyncManager implements NetworkErrorHandler.MessageErrorListener {

    final Context context;
    final ChatApiDataSource chatSource;
    private final ActivityPresenter profileHolder;
    private final ChatNotifier chatNotifier;
    private final SyncStatus syncStatus;
    /**
     * Defaults to true; setEnabled() changes it, and sync() reads it at the start and again before
     * fetching.
     */
    boolean enabled = true;

    public ChatSyncManager(Context context, ChatNotifier chatNotifier, HeaderInterceptor chatInterceptor, SyncStatus syncStatus, ActivityPresenter profileHolder) {
        this.context = context;
        this.chatNotifier = chatNotifier;
        this.chatSource = new ChatApiDataSource();
        // The client's timeouts and header interceptor are set once here, so every request made
        // later during sync() uses them.
        NetworkErrorHandler.applyDefaultTimeouts(chatSource.getClient(), chatInterceptor);
        NetworkErrorHandler.handleNetworkError(chatSource, context, this, false);
        this.syncStatus = syncStatus;
        this.profileHolder = profileHolder;
    }

    /**
     * Left empty, so message errors passed to this listener have no effect here.
     */
    @Override
    public void onMessageError(HttpStatusCodeException exception, String errorMessage) {
    }

    public void sync() throws RemoteException {
        Log.i("ChatSyncManager", "Starting Chat Sync Manager: " + this.enabled);
        if (this.enabled) {
            // Set before any work. If a stage throws, the reset at the end of sync() is not
            // reached and the flag stays true.
            this.syncStatus.chatSyncRunning().put(Boolean.TRUE);
            Log.i("ChatSyncManager", "Sending local chats to server");
            Realm localRealm = Realm.getDefaultInstance();
            // Only chats owned by the current profile and still marked unsynced are pushed.
            RealmResults<ChatRealmModel> unsyncedChats = localRealm.where(ChatRealmModel.class).equalTo("synced", Boolean.FALSE).equalTo("profileOwner", this.profileHolder.profileId().get()).findAll();
            if (unsyncedChats.size() > 0) {
                GsonBuilder gsonBuilder = new GsonBuilder();
                // Each push stage builds its own GsonBuilder with the chat date adapter for
                // java.util.Date.
                gsonBuilder.registerTypeAdapter(Date.class, new ChatDateAdapter(this));
                localRealm.executeTransaction(new ChatIdUpdateTransaction(this, unsyncedChats, gsonBuilder));
            } else {
                Log.i("ChatSyncManager", "No new chats to send to the server");
            }
            localRealm.close();

            Log.i("ChatSyncManager", "Sending local messages to server");
            localRealm = Realm.getDefaultInstance();
            // Filtered by sender, so unsynced messages sent by other profiles stay local.
            RealmResults<RealmMessage> unsyncedMessages = localRealm.where(RealmMessage.class).equalTo("synced", Boolean.FALSE).equalTo("senderProfileID", this.profileHolder.profileId().get()).findAll();
            if (unsyncedMessages.size() > 0) {
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.registerTypeAdapter(Date.class, new ChatDateAdapter(this));
                localRealm.executeTransaction(new PrivateMessageSyncTransaction(this, unsyncedMessages, gsonBuilder));
            } else {
                Log.i("ChatSyncManager", "No new messages to send to the server");
            }
            localRealm.close();

            Log.i("ChatSyncManager", "removing invalid chats and their messages");
            localRealm = Realm.getDefaultInstance();
            // Collects the ids of every local chat for all profiles, not only the current one, and
            // asks the server which of them are invalid.
            ArrayList<Long> chatIDs = new ArrayList<>();
            for (ChatRealmModel localChat : localRealm.where(ChatRealmModel.class).findAll()) {
                chatIDs.add(localChat.getId());
            }
            List<Long> result = chatSource.getInvalidChatIds(chatIDs);
            // A null answer skips removal; a non-null list, even an empty one, is handed to the
            // removal transaction.
            if (result != null) {
                localRealm.executeTransaction(new RemoveInvalidChatsTransaction(this, result));
            }
            localRealm.close();

            Log.i("ChatSyncManager", "Fetching chats from server: " + this.enabled);
            if (this.enabled) {
                Realm fetchRealm = Realm.getDefaultInstance();
                List<Chat> chats = chatSource.getChats();
                // Counts chats that have at least one unread message, not the messages themselves.
                int unreadChats;
                RealmList<ChatRealmModel> realmChats = new RealmList<>();
                RealmList<RealmMessage> realmMessages = new RealmList<>();
                // With a null chat list both RealmLists stay empty, the save transaction still
                // runs and the unread count becomes 0.
                if (chats != null) {
                    Log.i("ChatSyncManager", "Chats fetched: " + chats.size());
                    unreadChats = 0;
                    int unreadMessages;
                    for (Chat chat : chats) {
                        ChatRealmModel realmChat = new ChatRealmModel();
                        realmChat.setId(chat.getId());
                        // Every fetched chat is stored as owned by the current profile, which
                        // matches the owner filter used when pushing.
                        realmChat.setProfileOwner(this.profileHolder.profileId().get());
                        realmChat.setHash(chat.getHash());
                        realmChat.setLastMessage(chat.getLastMessage());
                        // getMessageTime() and, further down, getCreated() must be non-null, since
                        // getTime() is called on them directly.
                        realmChat.setMessageTime(chat.getMessageTime().getTime());
                        realmChat.setImage(chat.getImage());
                        realmChat.setTitle(chat.getTitle());
                        realmChat.setSynced(true);
                        RealmList<ChatParticipant> realmParticipants = new RealmList<>();
                        for (Profile participant : chat.getParticipants()) {
                            ChatParticipant realmParticipant = new ChatParticipant();
                            realmParticipant.setId(participant.getId());
                            realmParticipant.setAvatar(participant.getAvatar());
                            realmParticipant.setName(participant.getName());
                            realmParticipant.setNickname(participant.getNickname());
                            realmParticipant.setProfileTypeId(participant.getProfileTypeId());
                            realmParticipant.setVerified(participant.isVerified());
                            realmParticipants.add(realmParticipant);
                        }
                        realmChat.setParticipants(realmParticipants);
                        // One request per chat, so a pass makes as many message requests as there
                        // are fetched chats.
                        List<ChatMessage> messages = this.chatSource.getMessages(realmChat.getId());
                        unreadMessages = 0;
                        if (messages != null) {
                            for (ChatMessage message : messages) {
                                // Stops at the first message without a sender.
                                if (message.getSenderProfileID() == null) {
                                    break;
                                }
                                // Example: messages read, unread, unread give unreadMessages 2,
                                // and the chat adds 1 to unreadChats.
                                unreadMessages += message.isRead() ? 0 : 1;
                                RealmMedia realmMedia = null;
                                if (message.getMedia() != null) {
                                    ChatMedia media = message.getMedia();
                                    realmMedia = new RealmMedia();
                                    realmMedia.setImagePost(media.isImagePost());
                                    realmMedia.setVideoPost(media.isVideoPost());
                                    realmMedia.setMusicPost(media.isMusicPost());
                                    // A missing media origin falls back to a default MediaOrigin
                                    // before it is stored as a string.
                                    realmMedia.setMediaOrigin((media.getMediaOrigin() != null ? media.getMediaOrigin() : MediaOrigin.FLEEBER).toString());
                                    realmMedia.setTitle(media.getTitle());
                                    realmMedia.setMediaUrl(media.getMediaURL());
                                    realmMedia.setImageUrl(media.getImageURL());
                                    realmMedia.setContent(media.getContent());
                                }
                                RealmMessage realmMessage = new RealmMessage();
                                realmMessage.setId(message.getMessageID());
                                realmMessage.setChatId(message.getChatID());
                                realmMessage.setSenderProfileId(message.getSenderProfileID());
                                realmMessage.setMessage(message.getMessage());
                                realmMessage.setMedia(realmMedia);
                                realmMessage.setCreated(message.getCreated().getTime());
                                realmMessage.setRead(message.isRead());
                                realmMessage.setSynced(true);
                                realmMessages.add(realmMessage);
                            }
                            // A chat is saved and passed to the notifier only when its message
                            // list is non-null, so chats whose messages came back null are left
                            // out of realmChats.
                            realmChat.setUnreadCount(unreadMessages);
                            realmChats.add(realmChat);
                            unreadChats += unreadMessages > 0 ? 1 : 0;
                            // The notifier gets the whole fetched list, including any messages
                            // after a null sender that the loop above did not store.
                            chatNotifier.addMessages(messages, chat);
                        }
                    }
                } else {
                    unreadChats = 0;
                }
                // Chats and messages are saved in one transaction after all network calls have
                // finished.
                fetchRealm.executeTransaction(new SaveFetchedChatsTransaction(this, realmChats, realmMessages));
                // The preference is written only when the unread chat count has changed.
                if (chatNotifier.prefs.unreadChatCount().get() != unreadChats) {
                    chatNotifier.prefs.unreadChatCount().put(unreadChats);
                }
                // Called after every fetch stage, even when no chats were returned.
                chatNotifier.showNotification();
                fetchRealm.close();
            }
            // Sent even when the fetch stage was skipped; with the broadcast after cleanup,
            // receivers get two per pass.
            context.sendBroadcast(new Intent("chatSync"));

            Log.i("ChatSyncManager", "Cleaning empty messages");
            localRealm = Realm.getDefaultInstance();
            // Matches messages whose text is null or empty and whose media is also null.
            RealmResults<RealmMessage> messages = localRealm.where(RealmMessage.class).beginGroup().isNull("message").or().isEmpty("message").endGroup().and().isNull("media").findAll();

            localRealm.executeTransaction(new CleanEmptyMessagesTransaction(this, messages));
            localRealm.close();

            context.sendBroadcast(new Intent("chatSync"));

            // Reached only when every stage has finished without throwing.
            this.syncStatus.chatSyncRunning().put(Boolean.FALSE);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
