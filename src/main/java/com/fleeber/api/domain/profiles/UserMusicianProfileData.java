package com.fleeber.api.domain.profiles;

import com.fleeber.api.domain.media.MediaData;

import java.io.Serializable;
import java.util.List;

/**
 * A user's profile as the musician profile screen shows it.
 */
public class UserMusicianProfileData implements Serializable {
    private Long profileId;
    private String nickname;
    private String name;
    private String profilePic;
    private int followers;
    private String address;
    private Double lat;
    private Double lng;
    private boolean followed;
    private boolean blocked;
    // False for a user profile that is not a musician.
    private boolean musician;
    // Whether the musician is available, which tints the profile green or red.
    private Boolean available;
    private List<MediaData> mediaStage;

    public Long getProfileId() {
        return profileId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getName() {
        return name;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public int getFollowers() {
        return followers;
    }

    public String getAddress() {
        return address;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public boolean isFollowed() {
        return followed;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public boolean isMusician() {
        return musician;
    }

    public Boolean getAvailable() {
        return available;
    }

    public List<MediaData> getMediaStage() {
        return mediaStage;
    }
}
