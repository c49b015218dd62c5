// Stand-in for ExoPlayer r1 (com.google.android.exoplayer), which no registry here serves.
// Playback sits over android.media.MediaPlayer; only the members the app and its copies call.
package com.google.android.exoplayer.util;

/**
 * The STREAMINFO block of a FLAC stream.
 */
public final class FlacStreamInfo {

    public final int minBlockSize;
    public final int maxBlockSize;
    public final int sampleRate;
    public final int channels;
    public final int bitsPerSample;
    public final long totalSamples;

    /**
     * Reads the block from offset: two 16-bit block sizes, two 24-bit frame sizes, then 20 bits of
     * sample rate, 3 of channels less one, 5 of bits per sample less one and 36 of total samples.
     */
    public FlacStreamInfo(byte[] data, int offset) {
        minBlockSize = ((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF);
        maxBlockSize = ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
        long bits = 0;
        for (int i = offset + 10; i < offset + 18; i++) {
            bits = (bits << 8) | (data[i] & 0xFF);
        }
        sampleRate = (int) (bits >>> 44);
        channels = (int) ((bits >>> 41) & 0x7) + 1;
        bitsPerSample = (int) ((bits >>> 36) & 0x1F) + 1;
        totalSamples = bits & 0xFFFFFFFFFL;
    }
}
