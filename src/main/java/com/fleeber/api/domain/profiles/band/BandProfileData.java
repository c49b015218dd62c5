/*
 * Holds the values of one band profile for its screen: identity, name and picture, follower count,
 * position, follow, block and verification state, and cover media. It has getters only and is
 * Serializable, so every field type, MediaData included, must be serializable too for the object
 * to be written out.
 */
package com.fleeber.api.domain.profiles.band;

import com.fleeber.api.domain.media.MediaData;

import java.io.Serializable;

/**
 * A band's profile as the band profile screen shows it.
 */
public class BandProfileData implements Serializable {
    private Long profileId;
    private String nickname;
    private String name;
    private String profilePic;
    private int followers;
    /**
     * Double rather than double, so lat and lng can be null, and unboxing a null one throws.
     */
    private Double lat;
    private Double lng;
    private boolean followed;
    private boolean blocked;
    private boolean verified;
    private MediaData coverMedia;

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

    public boolean isVerified() {
        return verified;
    }

    public MediaData getCoverMedia() {
        return coverMedia;
    }
}
