// Stand-in for ExoPlayer r1 (com.google.android.exoplayer), which no registry here serves.
// Playback sits over android.media.MediaPlayer; only the members the app and its copies call.
package com.google.android.exoplayer.extractor;

import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.util.ParsableByteArray;

/**
 * Receives the format and the samples of one track.
 */
public interface TrackOutput {

    void format(MediaFormat format);

    void sampleData(ParsableByteArray data, int length);

    void sampleMetadata(long timeUs, int flags, int size, int offset, byte[] encryptionKey);
}
