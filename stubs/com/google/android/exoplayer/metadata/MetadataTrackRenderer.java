// Stand-in for ExoPlayer r1 (com.google.android.exoplayer), which no registry here serves.
// Playback sits over android.media.MediaPlayer; only the members the app and its copies call.
package com.google.android.exoplayer.metadata;

/**
 * Renders timed metadata; only its listener is used here.
 */
public final class MetadataTrackRenderer {

    private MetadataTrackRenderer() {
    }

    public interface MetadataRenderer<T> {

        void onMetadata(T metadata);
    }
}
