/*
 * A Realm transaction that deletes every message in the result set it was given when it was built;
 * the caller's query decides which rows go.
 */
package unnamed;

import io.realm.Realm;
import io.realm.RealmResults;

/**
 * Deletes the messages that have neither text nor media.
 */
class CleanEmptyMessagesTransaction implements Realm.Transaction {

    final ChatSyncManager owner;
    final RealmResults<RealmMessage> emptyMessages;

    CleanEmptyMessagesTransaction(ChatSyncManager owner, RealmResults<RealmMessage> emptyMessages) {
        this.owner = owner;
        this.emptyMessages = emptyMessages;
    }

    @Override
    public void execute(Realm realm) {
        // Realm allows deletes only inside a write, so this call belongs in execute rather than in
        // the constructor.
        emptyMessages.deleteAllFromRealm();
    }
}
