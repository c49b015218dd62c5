package com.fleeber.api.domain.media;

import com.fleeber.api.domain.enumx.MediaOrigin;

import java.io.Serializable;

/**
 * One piece of media: a product's media kind, a feed item's media, a profile's media stage
 * and gallery items.
 */
public class MediaData implements Serializable {
    private boolean image;
    private boolean video;
    private boolean audio;
    private MediaOrigin origin;
    // Picture of the media, or a video's preview frame.
    private String picUrl;
    // The video, audio or link itself.
    private String mediaUrl;
    private String title;
    private String content;
    // Length of an audio in seconds.
    private Integer length;

    public boolean isImage() {
        return image;
    }

    public void setImage(boolean image) {
        this.image = image;
    }

    public boolean isVideo() {
        return video;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public boolean isAudio() {
        return audio;
    }

    public void setAudio(boolean audio) {
        this.audio = audio;
    }

    public MediaOrigin getOrigin() {
        return origin;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public Integer getLength() {
        return length;
    }
}
