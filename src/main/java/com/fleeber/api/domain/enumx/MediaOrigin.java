package com.fleeber.api.domain.enumx;

/**
 * Where a piece of media is hosted.
 */
public enum MediaOrigin {
    // Uploaded to the app's own servers; played inside the app.
    FLEEBER,
    // Hosted elsewhere; opened in another app.
    EXTERNAL;

    public boolean isFleeber() {
        return this == FLEEBER;
    }
}
