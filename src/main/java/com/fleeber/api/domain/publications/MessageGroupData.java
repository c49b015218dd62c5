package com.fleeber.api.domain.publications;

import com.fleeber.api.domain.enumx.ProfileTypeBase;

import java.util.List;

/**
 * A wall publication with its replies, posted on the wall of the target profile.
 */
public class MessageGroupData {
    // The wall publication first, then its replies.
    private List<PublicationData> messages;
    private Long targetProfileId;
    private String targetProfileName;
    private ProfileTypeBase targetProfileType;

    public List<PublicationData> getMessages() {
        return messages;
    }

    public Long getTargetProfileId() {
        return targetProfileId;
    }

    public String getTargetProfileName() {
        return targetProfileName;
    }

    public ProfileTypeBase getTargetProfileType() {
        return targetProfileType;
    }
}
