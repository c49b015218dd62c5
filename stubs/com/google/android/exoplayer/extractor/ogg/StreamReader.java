// Stand-in for ExoPlayer r1 (com.google.android.exoplayer), which no registry here serves.
// Playback sits over android.media.MediaPlayer; only the members the app and its copies call.
package com.google.android.exoplayer.extractor.ogg;

import com.google.android.exoplayer.extractor.ExtractorInput;
import com.google.android.exoplayer.extractor.ExtractorOutput;
import com.google.android.exoplayer.extractor.PositionHolder;
import com.google.android.exoplayer.extractor.TrackOutput;
import com.google.android.exoplayer.util.ParsableByteArray;

import java.io.IOException;

/**
 * Reads the packets of one Ogg logical stream into a track.
 */
public abstract class StreamReader {

    protected final OggReader headerReader = new OggReader();
    protected final ParsableByteArray buffer = new ParsableByteArray();
    protected TrackOutput trackOutput;
    protected ExtractorOutput extractorOutput;

    void init(ExtractorOutput output, TrackOutput trackOutput) {
        this.extractorOutput = output;
        this.trackOutput = trackOutput;
    }

    /**
     * Returns 0 to go on reading and -1 at the end of the input.
     */
    public abstract int read(ExtractorInput input, PositionHolder seekPosition)
            throws IOException, InterruptedException;
}
