/*
 * Holds one media item of a publication: picture and media URLs, title, origin, text content,
 * length and flags for its kind. Picture, title, media URL and origin have setters, while content,
 * length and the three flags are read only.
 */
package com.fleeber.api.domain.publications;

import com.fleeber.api.domain.enumx.MediaOrigin;

import java.io.Serializable;

/**
 * Media of a publication.
 */
public class FleeberMessageMediaVO implements Serializable {
    private String picUrl;
    private String title;
    private String mediaUrl;
    private MediaOrigin origin;
    private String content;
    // Length of an audio in seconds.
    private Integer length;
    /**
     * The three flags are Boolean objects, so each can be null as well as true or false;
     * Boolean.TRUE.equals reads null as false, but unboxing null throws.
     */
    private Boolean imagePost;
    private Boolean videoPost;
    private Boolean audioPost;

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public MediaOrigin getOrigin() {
        return origin;
    }

    public void setOrigin(MediaOrigin origin) {
        this.origin = origin;
    }

    public String getContent() {
        return content;
    }

    public Integer getLength() {
        return length;
    }

    public Boolean getImagePost() {
        return imagePost;
    }

    public Boolean getVideoPost() {
        return videoPost;
    }

    public Boolean getAudioPost() {
        return audioPost;
    }
}
