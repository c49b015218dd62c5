/*
 * A Realm transaction that, for each id in the list, deletes the chat's messages by chatId and
 * then the chat itself by id, all in one write.
 */
package unnamed;

import io.realm.Realm;

import java.util.List;

/**
 * Deletes the chats the server reports invalid, with their messages.
 */
class RemoveInvalidChatsTransaction implements Realm.Transaction {

    final ChatSyncManager owner;
    final List<Long> invalidChatIds;

    RemoveInvalidChatsTransaction(ChatSyncManager owner, List<Long> invalidChatIds) {
        this.owner = owner;
        this.invalidChatIds = invalidChatIds;
    }

    @Override
    public void execute(Realm realm) {
        // An empty list deletes nothing, and an id with no stored chat or messages matches no
        // rows.
        for (Long chatId : invalidChatIds) {
            realm.where(RealmMessage.class).equalTo("chatId", chatId).findAll().deleteAllFromRealm();
            realm.where(ChatRealmModel.class).equalTo("id", chatId).findAll().deleteAllFromRealm();
        }
    }
}
