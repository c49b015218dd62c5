/*
 * A Realm object for one profile in a chat: ChatRealmModel keeps these in its participants list.
 * Each field is set through its own setter, and the getters read id, name, avatar and
 * profileTypeId back.
 */
package unnamed;

import io.realm.RealmObject;

/**
 * A profile taking part in a stored chat.
 */
public class ChatParticipant extends RealmObject {

    private Long id;
    private String avatar;
    private String name;
    private String nickname;
    private int profileTypeId;
    private boolean verified;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Returns the value stored by setAvatar, under the picture name that ChatRealmModel also uses.
     */
    public String getPicture() {
        return avatar;
    }

    /**
     * Returns the number stored by setProfileTypeId.
     */
    public int getProfileType() {
        return profileTypeId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setProfileTypeId(int profileTypeId) {
        this.profileTypeId = profileTypeId;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }
}
