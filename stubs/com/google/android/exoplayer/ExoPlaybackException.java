// Stand-in for ExoPlayer r1 (com.google.android.exoplayer), which no registry here serves.
// Playback sits over android.media.MediaPlayer; only the members the app and its copies call.
package com.google.android.exoplayer;

/**
 * An error while preparing or playing.
 */
public class ExoPlaybackException extends Exception {

    public ExoPlaybackException(String message) {
        super(message);
    }

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
