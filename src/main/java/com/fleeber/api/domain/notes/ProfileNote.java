/*
 * Mutable record tying a profile id to a note flag and its time, filled by callers through
 * setters.
 */
package com.fleeber.api.domain.notes;

import java.util.Date;

/**
 * A note given to a profile.
 */
public class ProfileNote {
    /**
     * Primitive, so it reads false both before being set and when no note is given.
     */
    private boolean hasNote;
    private Long profileID;
    private Date created;

    public boolean isHasNote() {
        return hasNote;
    }

    public void setHasNote(boolean hasNote) {
        this.hasNote = hasNote;
    }

    public Long getProfileID() {
        return profileID;
    }

    public void setProfileID(Long profileID) {
        this.profileID = profileID;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }
}
