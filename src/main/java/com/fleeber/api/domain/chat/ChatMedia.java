/*
 * Read-only carrier for the media part of a chat message. It has no constructor or setters, so its
 * values only arrive through something that writes the private fields directly, such as a JSON
 * reader.
 */
package com.fleeber.api.domain.chat;

import com.fleeber.api.domain.enumx.MediaOrigin;

/**
 * Media attached to a chat message.
 */
public class ChatMedia {
    /**
     * Separate kind flags, each false unless the source sets it, and nothing here ties them
     * together.
     */
    private boolean imagePost;
    private boolean videoPost;
    private boolean musicPost;
    private MediaOrigin mediaOrigin;
    private String title;
    private String mediaURL;
    private String imageURL;
    private String content;

    public boolean isImagePost() {
        return imagePost;
    }

    public boolean isVideoPost() {
        return videoPost;
    }

    public boolean isMusicPost() {
        return musicPost;
    }

    public MediaOrigin getMediaOrigin() {
        return mediaOrigin;
    }

    public String getTitle() {
        return title;
    }

    public String getMediaURL() {
        return mediaURL;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getContent() {
        return content;
    }
}
