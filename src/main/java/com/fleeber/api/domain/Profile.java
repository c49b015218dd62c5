package com.fleeber.api.domain;

import java.io.Serializable;

/**
 * A profile as lists, chats and search results carry it.
 */
public class Profile implements Serializable {
    private Long id;
    private String name;
    private String avatar;
    private String nickname;
    private int profileTypeId;
    // Text of the profile type, as the local profile table stores it.
    private String profileType;
    private boolean verified;
    // Set by the related-profiles sync on each returned profile.
    private Action action;

    public Profile() {
    }

    public Profile(Long id, String name, String avatar, String profileType, int profileTypeId) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
        this.profileType = profileType;
        this.profileTypeId = profileTypeId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getProfileTypeId() {
        return profileTypeId;
    }

    public void setProfileTypeId(int profileTypeId) {
        this.profileTypeId = profileTypeId;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    /**
     * What to do with the locally cached copy of a profile. The sync switches on the ordinal.
     */
    public enum Action {
        ADD,
        UPDATE,
        DELETE
    }
}
