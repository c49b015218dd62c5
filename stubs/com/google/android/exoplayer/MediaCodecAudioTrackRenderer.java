// Stand-in for ExoPlayer r1 (com.google.android.exoplayer), which no registry here serves.
// Playback sits over android.media.MediaPlayer; only the members the app and its copies call.
package com.google.android.exoplayer;

import android.os.Handler;

/**
 * Plays the audio track at the volume sent with MSG_SET_VOLUME.
 */
public class MediaCodecAudioTrackRenderer extends MediaCodecTrackRenderer {

    public static final int MSG_SET_VOLUME = 1;

    public interface EventListener {
    }

    /**
     * The DRM session manager and the audio capabilities are not used here.
     */
    public MediaCodecAudioTrackRenderer(SampleSource source, MediaCodecSelector mediaCodecSelector,
            Object drmSessionManager, boolean playClearSamplesWithoutKeys, Handler eventHandler,
            EventListener eventListener, Object audioCapabilities, int streamType) {
        super(null, source);
    }
}
