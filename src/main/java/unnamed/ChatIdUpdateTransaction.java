/*
 * Runs inside a Realm write transaction. For each pending chat it posts a form built from the
 * chat, its lowest-id message and any image through the owner's chatSource. On a reply it stores
 * the server id, creation time and chat id on that message, saves a chat copy under the new id,
 * moves the chat's messages to that id and broadcasts a chatIdUpdate intent carrying the old and
 * new ids.
 */
package unnamed;

import android.content.Intent;
import android.util.Log;

import com.fleeber.api.domain.chat.MessageResponse;
import com.google.gson.GsonBuilder;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.Sort;

import java.util.List;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import network.amy.util.helpers.ImageHelper;

/*
 * Posts the first message of each pending chat and replaces the local chatId
 * with the one returned by the server.
 */
class ChatIdUpdateTransaction implements Realm.Transaction {
    /**
     * Supplies the enabled flag checked before each post, the chatSource used to post and the
     * context used to broadcast.
     */
    final ChatSyncManager owner;
    final List<ChatRealmModel> pendingChats;
    final GsonBuilder gsonBuilder;

    ChatIdUpdateTransaction(ChatSyncManager owner, List<ChatRealmModel> pendingChats, GsonBuilder gsonBuilder) {
        this.owner = owner;
        this.pendingChats = pendingChats;
        this.gsonBuilder = gsonBuilder;
    }

    @Override
    public void execute(Realm realm) {
        for(ChatRealmModel pendingChat : pendingChats) {
            RealmQuery<RealmMessage> query = realm.where(RealmMessage.class);
            query.equalTo("chatId", pendingChat.getId());
            // Ascending id order makes findFirst return the message with the lowest id, which is
            // the one sent as the chat's first message.
            query.sort("id", Sort.ASCENDING);

            RealmMessage firstMessage = query.findFirst();

            // Prepare form data
            MultiValueMap<String, Object> data = new LinkedMultiValueMap<>();

            // Without an image, an empty byte array and an empty extension are still added, so the
            // form always carries both keys.
            if (firstMessage.getImage() == null) {
                data.add("file", new byte[]{});
                data.add("fileExtension", "");
            } else {
                byte[] imageData = ImageHelper.toByteArray(firstMessage.getImage().getLocalPath());
                data.add("file", imageData);

                data.add("fileExtension", "jpg");
            }

            // copyFromRealm gives detached objects, which Gson turns into the JSON strings sent as
            // the chat and message fields.
            data.add("chat", gsonBuilder.create().toJson(realm.copyFromRealm(pendingChat)));
            data.add("message", gsonBuilder.create().toJson(realm.copyFromRealm(firstMessage)));

            // Send form data
            if (!owner.enabled) {
                continue;
            }
            MessageResponse messageResponse = owner.chatSource.postMessage(data);
            // A null reply changes nothing in Realm for this chat.
            if (messageResponse != null) {
                // Change server id to the one we got
                RealmMessage messageCopy = realm.copyFromRealm(firstMessage);
                messageCopy.setServerId(messageResponse.getServerID());
                messageCopy.setCreated(messageResponse.getCreated().getTime());
                messageCopy.setPending(false);
                // Set the chatId of the user message (we are editing it in place) to the generated chatId
                Long chatId = messageResponse.getChatID();
                messageCopy.setChatId(chatId);
                if (messageResponse.getImageURL() != null && messageCopy.getImage() != null) {
                    // Update image url
                    messageCopy.getImage().setImageUrl(messageResponse.getImageURL());
                    messageCopy.getImage().setLocalPath(null);
                }

                realm.copyToRealmOrUpdate(messageCopy);

                ChatRealmModel chatCopy = realm.copyFromRealm(pendingChat);
                chatCopy.setId(chatId);
                messageCopy.setPending(false);

                realm.copyToRealmOrUpdate(chatCopy);

                Intent intent = new Intent("chatIdUpdate");

                if (chatId == null) {
                    FirebaseCrashlytics.getInstance().log("Chat Id received from server was null");
                }

                intent.putExtra("newId", chatId);
                // pendingChat is still the managed object under the old id, so its getId gives the
                // id being replaced.
                intent.putExtra("oldId", pendingChat.getId());

                // Change all instances of this chatId to the generated one

                RealmQuery<RealmMessage> chatMessages = realm.where(RealmMessage.class);
                // Every message still stored under the old chat id gets the new id, so the chat's
                // later messages follow it.
                chatMessages.equalTo("chatId", pendingChat.getId());

                for (RealmMessage chatMessage : chatMessages.findAll()) {
                    chatMessage.setChatId(chatId);
                    realm.copyToRealmOrUpdate(chatMessage);
                }
                Log.i("ChatSyncManager", "Done");
                // The broadcast goes out only after all messages are rewritten, but the
                // transaction commits only after execute returns.
                this.owner.context.sendBroadcast(intent);
                firstMessage.setSynced(true);
                pendingChat.setSynced(true);
            }
        }
    }
}
