/*
 * Realm transaction that sends pending private messages one at a time through the owner's
 * chatSource and stores what the server returns. For each message it builds multipart form data
 * from the image bytes (or an empty file) and a Gson JSON of a detached copy. Messages that cannot
 * be sent are skipped, or deleted when the owner is disabled. On a non-null response, an updated
 * detached copy is written back with copyToRealmOrUpdate, and then the managed message is marked
 * synced.
 */
package unnamed;

import com.fleeber.api.domain.chat.MessageResponse;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.GsonBuilder;

import io.realm.Realm;
import io.realm.RealmResults;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import network.amy.util.helpers.ImageHelper;

class PrivateMessageSyncTransaction implements Realm.Transaction
{

    final ChatSyncManager owner;
    final RealmResults<RealmMessage> messages;
    final GsonBuilder gson;

    PrivateMessageSyncTransaction(final ChatSyncManager owner,
                                  final RealmResults<RealmMessage> messages, final GsonBuilder gson)
    {
        this.owner = owner;
        this.messages = messages;
        this.gson = gson;
    }

    @Override
    public void execute(final Realm realm)
    {
        for (RealmMessage localMessage : messages)
        {
            // A message without an id is logged to Crashlytics and left unchanged.
            if (localMessage.getId() == null)
            {
                FirebaseCrashlytics.getInstance().log("Chat Sync -> Send Private Messages: Null Message ID");
                continue;
            }

            MultiValueMap<String, Object> formData = new LinkedMultiValueMap<>();
            // A message with no image still sends a file part, as empty bytes with an empty
            // extension, so the form always carries the same three fields.
            if (localMessage.getImage() == null)
            {
                formData.add("file", new byte[0]);
                formData.add("fileExtension", "");
            }
            else
            {
                formData.add("file", ImageHelper.toByteArray(localMessage.getImage().getLocalPath()));
                formData.add("fileExtension", "jpg");
            }
            // The JSON is taken from a detached copy made by copyFromRealm, and a new Gson is
            // built from the builder for each message.
            formData.add("message", gson.create().toJson(realm.copyFromRealm(localMessage)));

            // When the owner is disabled, each remaining message that has an id is deleted locally
            // instead of being sent, and the form built above is dropped.
            if (!owner.enabled)
            {
                localMessage.deleteFromRealm();
                continue;
            }
            // A message with neither an image nor text is skipped and is never marked synced here.
            if (localMessage.getImage() == null && (localMessage.getText() == null || localMessage.getText().isEmpty()))
            {
                continue;
            }

            MessageResponse response = owner.chatSource
                .sendPrivateMessage(localMessage.getReceiverId(), formData);

            // A null response stores no copy and leaves the message unsynced.
            if (response == null)
            {
                continue;
            }

            RealmMessage remoteMessage = realm.copyFromRealm(localMessage);
            remoteMessage.setServerId(response.getServerID());
            remoteMessage.setCreated(response.getCreated().getTime());
            remoteMessage.setUploaded(true);

            // Once the server returns an image URL, the local path is cleared so the stored copy
            // points at the remote image.
            if (response.getImageURL() != null && remoteMessage.getImage() != null)
            {
                remoteMessage.getImage().setImageUrl(response.getImageURL());
                remoteMessage.getImage().setLocalPath(null);
            }

            realm.copyToRealmOrUpdate(remoteMessage);

            // Marked synced only after the updated copy has been passed to copyToRealmOrUpdate.
            localMessage.setSynced(true);
        }
    }
}
