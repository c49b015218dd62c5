// Stand-in for ExoPlayer r1 (com.google.android.exoplayer), which no registry here serves.
// Playback sits over android.media.MediaPlayer; only the members the app and its copies call.
package com.google.android.exoplayer;

import android.content.Context;

/**
 * A renderer that decodes the samples of its source.
 */
public abstract class MediaCodecTrackRenderer extends TrackRenderer {

    public final CodecCounters codecCounters = new CodecCounters();

    final Context context;
    final SampleSource source;

    MediaCodecTrackRenderer(Context context, SampleSource source) {
        this.context = context;
        this.source = source;
    }
}
