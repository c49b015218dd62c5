// Stand-in for ExoPlayer r1 (com.google.android.exoplayer), which no registry here serves.
// Playback sits over android.media.MediaPlayer; only the members the app and its copies call.
package com.google.android.exoplayer.extractor;

/**
 * Maps a time to the byte position to read from.
 */
public interface SeekMap {

    SeekMap UNSEEKABLE = new SeekMap() {
        @Override
        public boolean isSeekable() {
            return false;
        }

        @Override
        public long getPosition(long timeUs) {
            return 0;
        }
    };

    boolean isSeekable();

    long getPosition(long timeUs);
}
