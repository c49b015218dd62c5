// Stand-in for ExoPlayer r1 (com.google.android.exoplayer), which no registry here serves.
// Playback sits over android.media.MediaPlayer; only the members the app and its copies call.
package com.google.android.exoplayer;

import java.util.Collections;
import java.util.List;

/**
 * Describes one track.
 */
public final class MediaFormat {

    public final String trackId;
    public final String mimeType;
    public final int bitrate;
    public final int maxInputSize;
    public final long durationUs;
    public final int channelCount;
    public final int sampleRate;
    public final List<byte[]> initializationData;
    public final String language;

    private MediaFormat(String trackId, String mimeType, int bitrate, int maxInputSize, long durationUs,
            int channelCount, int sampleRate, List<byte[]> initializationData, String language) {
        this.trackId = trackId;
        this.mimeType = mimeType;
        this.bitrate = bitrate;
        this.maxInputSize = maxInputSize;
        this.durationUs = durationUs;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.initializationData = initializationData == null
                ? Collections.<byte[]>emptyList() : initializationData;
        this.language = language;
    }

    public static MediaFormat createAudioFormat(String trackId, String mimeType, int bitrate, int maxInputSize,
            long durationUs, int channelCount, int sampleRate, List<byte[]> initializationData, String language) {
        return new MediaFormat(trackId, mimeType, bitrate, maxInputSize, durationUs, channelCount, sampleRate,
                initializationData, language);
    }

    public static MediaFormat createFormatForMimeType(String trackId, String mimeType, int bitrate, long durationUs) {
        return new MediaFormat(trackId, mimeType, bitrate, -1, durationUs, -1, -1, null, null);
    }
}
