// Stand-in for ExoPlayer r1 (com.google.android.exoplayer), which no registry here serves.
// Playback sits over android.media.MediaPlayer; only the members the app and its copies call.
package com.google.android.exoplayer;

/**
 * A media player driven by track renderers; its playback states use ExoPlayer's numbering.
 */
public interface ExoPlayer {

    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_READY = 4;
    int STATE_ENDED = 5;

    final class Factory {

        private Factory() {
        }

        /**
         * The buffer sizes are left to MediaPlayer.
         */
        public static ExoPlayer newInstance(int rendererCount, int minBufferMs, int minRebufferMs) {
            return new ExoPlayerImpl();
        }
    }

    /**
     * Told on the main thread about state changes and errors.
     */
    interface Listener {

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    void addListener(Listener listener);

    void setSelectedTrack(int rendererIndex, int trackIndex);

    void prepare(TrackRenderer... renderers);

    boolean getPlayWhenReady();

    void setPlayWhenReady(boolean playWhenReady);

    int getPlaybackState();

    void seekTo(long positionMs);

    long getDuration();

    long getCurrentPosition();

    void sendMessage(TrackRenderer target, int messageType, Object message);

    void blockingSendMessage(TrackRenderer target, int messageType, Object message);

    void stop();

    void release();
}
