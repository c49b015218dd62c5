// Stand-in for ExoPlayer r1 (com.google.android.exoplayer), which no registry here serves.
// Playback sits over android.media.MediaPlayer; only the members the app and its copies call.
package com.google.android.exoplayer;

/**
 * Decoder counters of a renderer; MediaPlayer keeps none of its own.
 */
public final class CodecCounters {
}
