package com.fleeber.api.domain;

import com.fleeber.api.domain.enumx.TalentGroup;

import java.util.List;

/**
 * A profile suggested to follow, shown in the feed's suggestions row.
 */
public class SuggestedProfile {
    private Long id;
    private String name;
    private String avatar;
    private int profileTypeId;
    // Groups of the profile's talents; the first one picks the placeholder icon.
    private List<TalentGroup> talents;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getProfileTypeId() {
        return profileTypeId;
    }

    public List<TalentGroup> getTalents() {
        return talents;
    }
}
