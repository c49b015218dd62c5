// Stand-in for ExoPlayer r1 (com.google.android.exoplayer), which no registry here serves.
// Playback sits over android.media.MediaPlayer; only the members the app and its copies call.
package com.google.android.exoplayer;

import android.content.Context;
import android.os.Handler;

/**
 * Renders the video track onto the surface sent with MSG_SET_SURFACE.
 */
public class MediaCodecVideoTrackRenderer extends MediaCodecTrackRenderer {

    public static final int MSG_SET_SURFACE = 1;

    public interface EventListener {
    }

    public MediaCodecVideoTrackRenderer(Context context, SampleSource source, MediaCodecSelector mediaCodecSelector,
            int videoScalingMode, long allowedJoiningTimeMs, Handler eventHandler, EventListener eventListener,
            int maxDroppedFrameCountToNotify) {
        super(context, source);
    }
}
