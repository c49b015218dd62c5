// Stand-in for ExoPlayer r1 (com.google.android.exoplayer), which no registry here serves.
// Playback sits over android.media.MediaPlayer; only the members the app and its copies call.
package com.google.android.exoplayer.extractor;

import java.io.IOException;

/**
 * The bytes an extractor reads, with their position in the stream.
 */
public interface ExtractorInput {

    /**
     * Returns false when the input ends before the first byte and allowEndOfInput is true.
     */
    boolean readFully(byte[] target, int offset, int length, boolean allowEndOfInput)
            throws IOException, InterruptedException;

    void readFully(byte[] target, int offset, int length) throws IOException, InterruptedException;

    long getPosition();
}
