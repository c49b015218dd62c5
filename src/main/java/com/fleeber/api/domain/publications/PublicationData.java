/*
 * Holds one wall publication or reply: id, text, posting time, the sender's id, name, picture,
 * profile type and verification, its media and its note state. Only notesReceived and gaveNote
 * have setters, so after the object is built only those two values can change.
 */
package com.fleeber.api.domain.publications;

import com.fleeber.api.domain.enumx.ProfileTypeBase;

import java.sql.Timestamp;

/**
 * A wall publication or a reply to one.
 */
public class PublicationData {
    private Long id;
    private String message;
    // When it was posted.
    private Timestamp dataHora;
    private Long senderId;
    private String senderName;
    private String senderPicUrl;
    private ProfileTypeBase senderProfileType;
    private boolean profileVerified;
    private FleeberMessageMediaVO media;
    /**
     * A plain int, so it reads 0 when never set, and setNotesReceived replaces it rather than
     * adding to it.
     */
    private int notesReceived;
    private boolean gaveNote;

    public Long getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public Timestamp getDataHora() {
        return dataHora;
    }

    public Long getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSenderPicUrl() {
        return senderPicUrl;
    }

    public ProfileTypeBase getSenderProfileType() {
        return senderProfileType;
    }

    public boolean isProfileVerified() {
        return profileVerified;
    }

    public FleeberMessageMediaVO getMedia() {
        return media;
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
}
