package com.fleeber.api.domain.enumx;

/**
 * Kind of a piece of media. The order matters: the upload services and thumbnails switch on the
 * ordinal (0 photo, 1 video, 2 audio).
 */
public enum MediaType {
    PHOTO,
    VIDEO,
    AUDIO,
    LINK;

    public boolean isVideo() {
        return this == VIDEO;
    }

    public boolean isAudio() {
        return this == AUDIO;
    }
}
