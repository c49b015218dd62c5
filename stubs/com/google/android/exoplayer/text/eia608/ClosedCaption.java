// Stand-in for ExoPlayer r1 (com.google.android.exoplayer), which no registry here serves.
// Playback sits over android.media.MediaPlayer; only the members the app and its copies call.
package com.google.android.exoplayer.text.eia608;

/**
 * A closed caption element of the given type.
 */
public abstract class ClosedCaption {

    public final int type;

    protected ClosedCaption(int type) {
        this.type = type;
    }
}
