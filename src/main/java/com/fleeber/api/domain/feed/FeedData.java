package com.fleeber.api.domain.feed;

import com.fleeber.api.domain.Profile;
import com.fleeber.api.domain.media.MediaData;

import java.sql.Timestamp;

/**
 * One item of the feed: a publication, or an announcement of a new profile, event or open
 * position.
 */
public class FeedData {
    // 2 is an event, 3 an opportunity and 999 a new profile; anything else is a publication.
    private int feedTypeId;
    private Timestamp timestamp;
    private Profile ownerProfile;
    // EventFeedData, OpportunityData or NewMusicianData, as feedTypeId says. Gson can't pick the
    // class from this field alone, so whoever reads the feed has to.
    private Object additionalInfo;
    private MediaData media;
    private String content;
    private Long mainPublicationId;
    private Long wallPublicationId;
    private int commentsSize;
    private int notesReceived;
    private boolean gaveNote;
    private boolean commented;

    public int getFeedTypeId() {
        return feedTypeId;
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }

    public Profile getOwnerProfile() {
        return ownerProfile;
    }

    public Object getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(Object additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public MediaData getMedia() {
        return media;
    }

    public String getContent() {
        return content;
    }

    public Long getMainPublicationId() {
        return mainPublicationId;
    }

    public Long getWallPublicationId() {
        return wallPublicationId;
    }

    public int getCommentsSize() {
        return commentsSize;
    }

    public int getNotesReceived() {
        return notesReceived;
    }

    public void setNotesReceived(int notesReceived) {
        this.notesReceived = notesReceived;
    }

    public boolean isGaveNote() {
        return gaveNote;
    }

    public void setGaveNote(boolean gaveNote) {
        this.gaveNote = gaveNote;
    }

    public boolean isCommented() {
        return commented;
    }
}
