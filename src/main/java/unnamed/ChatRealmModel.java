package unnamed;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A private chat of one of the user's profiles, as the chat sync keeps it. A chat started offline
 * has a local id and synced false until its first message is sent; the server's id then replaces
 * the local one.
 */
public class ChatRealmModel extends RealmObject {

    @PrimaryKey
    private Long id;
    // The profile of the user the chat belongs to.
    private Long profileOwner;
    private String hash;
    private String lastMessage;
    private long messageTime;
    private String image;
    private String title;
    private boolean synced;
    // Marks a chat the user removed; the chat screen skips such chats when it looks one up by
    // hash.
    private boolean delete;
    private int unreadCount;
    private RealmList<ChatParticipant> participants;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setProfileOwner(Long profileOwner) {
        this.profileOwner = profileOwner;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPicture() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public RealmList<ChatParticipant> getParticipants() {
        return participants;
    }

    public void setParticipants(RealmList<ChatParticipant> participants) {
        this.participants = participants;
    }
}
