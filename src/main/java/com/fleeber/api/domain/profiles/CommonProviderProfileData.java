/*
 * Serializable snapshot of a provider profile: identity, follower count, location, follow and
 * block state, and its media. It has getters only, so its values come from direct field writes
 * such as deserialization. Java serialization works only when every held value is serializable;
 * MediaData is, and the runtime list class must be too.
 */
package com.fleeber.api.domain.profiles;

import com.fleeber.api.domain.media.MediaData;

import java.io.Serializable;
import java.util.List;

/**
 * A provider's profile (studio, shop and the like) as the provider profile screen shows it.
 */
public class CommonProviderProfileData implements Serializable {
    private Long profileId;
    /**
     * A ProfileTypeBase id, not an ordinal. ProfileTypeBase.findById maps it back and gives null
     * for an unknown id.
     */
    private int profileTypeId;
    private String nickname;
    private String name;
    private String profilePic;
    private int followers;
    private String address;
    /**
     * Boxed, so a profile without a location can leave both null, and unboxing them then throws.
     */
    private Double lat;
    private Double lng;
    private boolean followed;
    private boolean blocked;
    private boolean clientArea;
    private MediaData coverMedia;
    private List<MediaData> mediaStageData;

    public MediaData getCoverMedia() {
        return coverMedia;
    }

    public List<MediaData> getMediaStageData() {
        return mediaStageData;
    }

    public Long getProfileId() {
        return profileId;
    }

    public int getProfileTypeId() {
        return profileTypeId;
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

    public boolean isClientArea() {
        return clientArea;
    }
}
