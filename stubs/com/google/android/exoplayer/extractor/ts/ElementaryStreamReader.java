// Stand-in for ExoPlayer r1 (com.google.android.exoplayer), which no registry here serves.
// Playback sits over android.media.MediaPlayer; only the members the app and its copies call.
package com.google.android.exoplayer.extractor.ts;

import com.google.android.exoplayer.extractor.TrackOutput;
import com.google.android.exoplayer.util.ParsableByteArray;

/**
 * Reads one elementary stream of a transport stream, packet by packet, into its output.
 */
public abstract class ElementaryStreamReader {

    protected final TrackOutput output;

    protected ElementaryStreamReader(TrackOutput output) {
        this.output = output;
    }

    public abstract void seek();

    public abstract void packetStarted(long pesTimeUs, boolean dataAlignmentIndicator);

    public abstract void consume(ParsableByteArray data);

    public abstract void packetFinished();
}
