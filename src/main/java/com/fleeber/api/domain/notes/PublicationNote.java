/*
 * Same shape as ProfileNote, but keyed by a publication id instead of a profile id.
 */
package com.fleeber.api.domain.notes;

import java.util.Date;

/**
 * A note given to a publication.
 */
public class PublicationNote {
    /**
     * Reads false until set, while the boxed id and the date stay null until their setters run.
     */
    private boolean hasNote;
    private Long publicationID;
    private Date created;

    public boolean isHasNote() {
        return hasNote;
    }

    public void setHasNote(boolean hasNote) {
        this.hasNote = hasNote;
    }

    public Long getPublicationID() {
        return publicationID;
    }

    public void setPublicationID(Long publicationID) {
        this.publicationID = publicationID;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }
}
