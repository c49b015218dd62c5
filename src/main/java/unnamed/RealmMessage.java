/*
 * Realm-stored chat message, keyed by id. It holds its text, an optional linked RealmMedia and
 * boolean flags for its state. The synced flag and getId let sync code find unsent messages and
 * match them up once serverId is set.
 */
package unnamed;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A message of a stored chat. A message written offline has a local id and synced false until it
 * is sent; serverId then holds the id the server gave it.
 */
public class RealmMessage extends RealmObject {

    /**
     * Realm allows at most one stored message per primary key value. A local id given to an
     * offline message shares this key with every other message.
     */
    @PrimaryKey
    private Long id;
    private Long serverId;
    private Long chatId;
    private Long senderProfileID;
    // The profile a private message goes to.
    private Long receiverId;
    private String message;
    /**
     * A link to a separate RealmMedia object, null until setMedia is called.
     */
    private RealmMedia media;
    private long created;
    private boolean read;
    /**
     * Primitive booleans start false, so a new message counts as unsynced, unread, not uploaded
     * and not pending until a setter changes it.
     */
    private boolean synced;
    private boolean uploaded;
    private boolean pending;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setServerId(Long serverId) {
        this.serverId = serverId;
    }

    public Long getChatId() {
        return chatId;
    }

    public void setChatId(Long chatId) {
        this.chatId = chatId;
    }

    public void setSenderProfileId(Long senderProfileId) {
        this.senderProfileID = senderProfileId;
    }

    public Long getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(Long receiverId) {
        this.receiverId = receiverId;
    }

    /**
     * Returns the message field. The setter for it is setMessage.
     */
    public String getText() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Returns the linked RealmMedia, which can also be a video or music post despite the method's
     * name.
     */
    public RealmMedia getImage() {
        return media;
    }

    public void setMedia(RealmMedia media) {
        this.media = media;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }
}
