// Stand-in for ExoPlayer r1 (com.google.android.exoplayer), which no registry here serves.
// Playback sits over android.media.MediaPlayer; only the members the app and its copies call.
package com.google.android.exoplayer;

import android.content.Context;
import android.os.Handler;

/**
 * Renders the video track onto the surface sent with MSG_SET_SURFACE, and tells its listener the
 * video's size.
 */
public class MediaCodecVideoTrackRenderer extends MediaCodecTrackRenderer {

    public static final int MSG_SET_SURFACE = 1;

    public interface EventListener {

        void notifyVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    private final Handler eventHandler;
    private final EventListener eventListener;

    public MediaCodecVideoTrackRenderer(Context context, SampleSource source, MediaCodecSelector mediaCodecSelector,
            int videoScalingMode, long allowedJoiningTimeMs, Handler eventHandler, EventListener eventListener,
            int maxDroppedFrameCountToNotify) {
        super(context, source);
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    /**
     * On the handler's thread; MediaPlayer has applied any rotation and gives square pixels.
     */
    void reportVideoSize(final int width, final int height) {
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventListener.notifyVideoSizeChanged(width, height, 0, 1.0F);
                }
            });
        }
    }
}
