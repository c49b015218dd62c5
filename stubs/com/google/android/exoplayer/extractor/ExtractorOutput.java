// Stand-in for ExoPlayer r1 (com.google.android.exoplayer), which no registry here serves.
// Playback sits over android.media.MediaPlayer; only the members the app and its copies call.
package com.google.android.exoplayer.extractor;

/**
 * Receives what an extractor learns about the whole stream.
 */
public interface ExtractorOutput {

    void seekMap(SeekMap seekMap);
}
