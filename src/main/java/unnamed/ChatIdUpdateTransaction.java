package unnamed;

import android.content.Intent;
import android.util.Log;

import com.fleeber.api.domain.chat.MessageResponse;
import com.google.gson.GsonBuilder;

import io.realm.RealmQuery;

import java.util.List;

import network.amy.util.helpers.ImageHelper;

/*
 * Posts the first message of each pending chat and replaces the local chatId
 * with the one returned by the server.
 */
class ChatIdUpdateTransaction implements io.realm.z.a {
    final ChatSyncManager owner;
    final List pendingChats;
    final GsonBuilder gsonBuilder;

    ChatIdUpdateTransaction(ChatSyncManager owner, List pendingChats, GsonBuilder gsonBuilder) {
        this.owner = owner;
        this.pendingChats = pendingChats;
        this.gsonBuilder = gsonBuilder;
    }

    @Override
    public void a(io.realm.z realm) {
        // Each pending chat is handled on its own; a chat whose post returns null keeps its synced
        // flag unset.
        for(ChatRealmModel pendingChat : (List<ChatRealmModel>) pendingChats) {
            RealmQuery<ProfileRecord> query = realm.g0(ProfileRecord.class);
            query.g("chatID", pendingChat.getChatId());
            // Ascending id order is what makes the record taken below the chat's first message.
            query.n("id", io.realm.o0.ASCENDING);

            ProfileRecord firstMessage = query.j();

            // Prepare form data
            FormData data = new FormDataImpl<>();

            // Both the file and fileExtension fields are always sent; without an image they are
            // empty.
            if (firstMessage.getImage() == null) {
                data.addField("file", new byte[]{});
                data.addField("fileExtension", "");
            } else {
                byte[] imageData = ImageHelper.toJpegBytes(firstMessage.getImage().getBytes());
                data.addField("file", imageData);

                data.addField("fileExtension", "jpg");
            }

            data.addField("chat", gsonBuilder.create().toJson(realm.C(pendingChat)));
            data.addField("message", gsonBuilder.create().toJson(realm.C(firstMessage)));

            // Send form data
            if (!owner.enabled) {
                continue;
            }
            MessageResponse messageResponse = ((ChatApiDataSource) owner.chatSource).postMessage(data);
            // A null response leaves every local record of this chat untouched.
            if (messageResponse != null) {
                // Change server id to the one we got
                ProfileRecord managedMessage = realm.C(firstMessage);
                managedMessage.setServerId(messageResponse.getServerID());
                managedMessage.setCreated(messageResponse.getCreated().getTime());
                managedMessage.setPending(true);
                // Set the chatId of the user message (we are editing it in place) to the generated chatId
                String chatId = messageResponse.getChatID();
                managedMessage.setChatId(chatId);
                if (messageResponse.getImageURL() != null && managedMessage.getImage() != null) {
                    // Update image url
                    managedMessage.getImage().setImageUrl(messageResponse.getImageURL());
                    managedMessage.getImage().setImagePath(null);
                }

                realm.a0(managedMessage);

                ChatRealmModel managedPendingChat = realm.C(pendingChat);
                managedPendingChat.setChatId(chatId);
                managedMessage.setPending(true);

                realm.a0(managedPendingChat);

                Intent intent = new Intent("chatIdUpdate");

                // A null server id is reported to Crashlytics but is still written to the records
                // and broadcast.
                if (chatId == null) {
                    com.google.firebase.crashlytics.c instance = com.google.firebase.crashlytics.c.a();
                    String message = "Chat Id received from server was null";
                    instance.c(message);
                }

                intent.putExtra("newId", chatId);
                // Receivers use oldId and newId to move references from the local id to the server
                // one.
                intent.putExtra("oldId", pendingChat.getChatId());

                // Change all instances of this chatId to the generated one

                RealmQuery<ProfileRecord> chatMessages = realm.g0(ProfileRecord.class);
                // Matches on the old local id, so every message of the chat moves to the server
                // id, not only the first one.
                chatMessages.g("chatId", pendingChat.getChatId());

                for (ProfileRecord chatMessage : chatMessages.i()) {
                    chatMessage.setChatId(chatId);
                    realm.a0(chatMessage);
                }
                Log.i("ChatSyncManager", "Done");
                this.owner.context.sendBroadcast(intent);
                // Synced flags are set last, and only after a non-null response.
                firstMessage.setSynced(true);
                pendingChat.setSynced(true);
            }
        }
    }
}
