// Stand-in for ExoPlayer r1 (com.google.android.exoplayer), which no registry here serves.
// Playback sits over android.media.MediaPlayer; only the members the app and its copies call.
package com.google.android.exoplayer.util;

import com.google.android.exoplayer.extractor.SeekMap;

/**
 * The SEEKTABLE block of a FLAC stream: sample numbers and their byte offsets from the first frame.
 */
public final class FlacSeekTable {

    private final long[] sampleNumbers;
    private final long[] offsets;

    private FlacSeekTable(long[] sampleNumbers, long[] offsets) {
        this.sampleNumbers = sampleNumbers;
        this.offsets = offsets;
    }

    /**
     * Reads the block from its 4-byte header; each point is 18 bytes.
     */
    public static FlacSeekTable parseSeekTable(ParsableByteArray data) {
        data.skipBytes(1);
        int numberOfSeekPoints = data.readUnsignedInt24() / 18;
        long[] sampleNumbers = new long[numberOfSeekPoints];
        long[] offsets = new long[numberOfSeekPoints];
        for (int i = 0; i < numberOfSeekPoints; i++) {
            sampleNumbers[i] = data.readLong();
            offsets[i] = data.readLong();
            data.skipBytes(2);
        }
        return new FlacSeekTable(sampleNumbers, offsets);
    }

    /**
     * A time maps to the last point at or before its sample.
     */
    public SeekMap createSeekMap(final long firstFrameOffset, final long sampleRate) {
        return new SeekMap() {
            @Override
            public boolean isSeekable() {
                return true;
            }

            @Override
            public long getPosition(long timeUs) {
                long sample = timeUs * sampleRate / 1000000L;
                int index = 0;
                while (index + 1 < sampleNumbers.length && sampleNumbers[index + 1] <= sample) {
                    index++;
                }
                return firstFrameOffset + (sampleNumbers.length == 0 ? 0 : offsets[index]);
            }
        };
    }
}
