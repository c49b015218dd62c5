package unnamed;

import io.realm.Realm;
import io.realm.RealmList;

/**
 * Stores the chats and messages fetched from the server, replacing the stored ones with the same
 * ids and the local copies of the messages sent from here.
 */
class SaveFetchedChatsTransaction implements Realm.Transaction {

    final ChatSyncManager owner;
    final RealmList<ChatRealmModel> chats;
    final RealmList<RealmMessage> messages;

    SaveFetchedChatsTransaction(ChatSyncManager owner, RealmList<ChatRealmModel> chats, RealmList<RealmMessage> messages) {
        this.owner = owner;
        this.chats = chats;
        this.messages = messages;
    }

    @Override
    public void execute(Realm realm) {
        for (ChatRealmModel chat : chats) {
            realm.copyToRealmOrUpdate(chat);
        }
        for (RealmMessage message : messages) {
            // A message sent from here is kept under its local id until the server's copy comes.
            realm.where(RealmMessage.class).equalTo("serverId", message.getId()).findAll().deleteAllFromRealm();
            realm.copyToRealmOrUpdate(message);
        }
    }
}
