/*
 * Mutable record pairing a profile id with a follow flag and the time it was set, filled by
 * callers through the setters.
 */
package com.fleeber.api.domain.follows;

import java.util.Date;

/**
 * Local record of following one profile.
 */
public class ProfileFollow {
    private Date created;
    /**
     * Primitive, so a fresh record reads as not followed until set.
     */
    private boolean follow;
    private Long profileID;

    public void setCreated(Date created) {
        this.created = created;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public void setProfileID(Long profileID) {
        this.profileID = profileID;
    }

    public Date getCreated() {
        return created;
    }

    public boolean isFollow() {
        return follow;
    }

    public Long getProfileID() {
        return profileID;
    }
}
