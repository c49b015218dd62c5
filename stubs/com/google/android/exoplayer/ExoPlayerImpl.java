// Stand-in for ExoPlayer r1 (com.google.android.exoplayer), which no registry here serves.
// Playback sits over android.media.MediaPlayer; only the members the app and its copies call.
package com.google.android.exoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays the URI of the first renderer whose source has one with a MediaPlayer, and hands the size
 * it finds to the video renderer. MediaPlayer calls back on the thread that created the player,
 * the main thread here, and so do the listeners.
 */
final class ExoPlayerImpl implements ExoPlayer {

    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private MediaPlayer mediaPlayer;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    /** Where playback starts once prepared. */
    private long pendingPositionMs;
    private Surface surface;
    private float volume = 1.0F;

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /**
     * MediaPlayer picks its own tracks; the selection leaves it as it is.
     */
    @Override
    public void setSelectedTrack(int rendererIndex, int trackIndex) {
    }

    @Override
    public void prepare(TrackRenderer... renderers) {
        Context context = null;
        Uri uri = null;
        MediaCodecVideoTrackRenderer video = null;
        for (TrackRenderer renderer : renderers) {
            if (renderer instanceof MediaCodecVideoTrackRenderer) {
                video = (MediaCodecVideoTrackRenderer) renderer;
            }
            if (renderer instanceof MediaCodecTrackRenderer) {
                MediaCodecTrackRenderer codecRenderer = (MediaCodecTrackRenderer) renderer;
                if (context == null) {
                    context = codecRenderer.context;
                }
                if (uri == null && codecRenderer.source instanceof ExtractorSampleSource) {
                    uri = ((ExtractorSampleSource) codecRenderer.source).uri;
                }
            }
        }
        releaseMediaPlayer();
        if (uri == null) {
            setState(STATE_IDLE);
            return;
        }
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (player != mediaPlayer) {
                    return;
                }
                player.setSurface(surface);
                player.setVolume(volume, volume);
                if (pendingPositionMs > 0) {
                    player.seekTo((int) pendingPositionMs);
                }
                // MediaPlayer reports no buffering, so this stub moves straight from preparing to
                // ready, unlike ExoPlayer, which passes through STATE_BUFFERING and goes back to
                // it whenever it runs short of data.
                setState(STATE_READY);
                if (playWhenReady) {
                    player.start();
                }
            }
        });
        final MediaCodecVideoTrackRenderer videoRenderer = video;
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (player == mediaPlayer && videoRenderer != null) {
                    videoRenderer.reportVideoSize(width, height);
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (player == mediaPlayer) {
                    setState(STATE_ENDED);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (player == mediaPlayer) {
                    fail(new ExoPlaybackException("MediaPlayer error " + what + ", " + extra));
                }
                return true;
            }
        });
        setState(STATE_PREPARING);
        try {
            if (context != null) {
                player.setDataSource(context, uri);
            } else {
                player.setDataSource(uri.toString());
            }
            player.prepareAsync();
        } catch (Exception e) {
            fail(new ExoPlaybackException(e));
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (isPrepared()) {
            if (playWhenReady) {
                // Unlike ExoPlayer, where playing again after the end needs a seek first, this
                // stub rewinds to the start by itself when play is asked for in the ended state.
                if (playbackState == STATE_ENDED) {
                    mediaPlayer.seekTo(0);
                    playbackState = STATE_READY;
                }
                mediaPlayer.start();
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        notifyState();
        for (Listener listener : listeners) {
            listener.onPlayWhenReadyCommitted();
        }
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    /**
     * Seeking away from the end makes the player ready again.
     */
    @Override
    public void seekTo(long positionMs) {
        if (!isPrepared()) {
            pendingPositionMs = positionMs;
            return;
        }
        mediaPlayer.seekTo((int) positionMs);
        if (playbackState == STATE_ENDED) {
            setState(STATE_READY);
        }
    }

    /**
     * In milliseconds; -1 while the duration is unknown.
     */
    @Override
    public long getDuration() {
        return isPrepared() ? mediaPlayer.getDuration() : -1L;
    }

    @Override
    public long getCurrentPosition() {
        return isPrepared() ? mediaPlayer.getCurrentPosition() : pendingPositionMs;
    }

    /**
     * The video renderer takes the surface and the audio renderer the volume.
     */
    @Override
    public void sendMessage(TrackRenderer target, int messageType, Object message) {
        // Any other target or message type is dropped here, unlike ExoPlayer, which hands every
        // message to the target renderer's handleMessage on its playback thread.
        if (target instanceof MediaCodecVideoTrackRenderer
                && messageType == MediaCodecVideoTrackRenderer.MSG_SET_SURFACE) {
            surface = (Surface) message;
            if (isPrepared()) {
                mediaPlayer.setSurface(surface);
            }
        } else if (target instanceof MediaCodecAudioTrackRenderer
                && messageType == MediaCodecAudioTrackRenderer.MSG_SET_VOLUME) {
            volume = (Float) message;
            if (isPrepared()) {
                mediaPlayer.setVolume(volume, volume);
            }
        }
    }

    /**
     * Messages are handled at once, so blocking changes nothing.
     */
    @Override
    public void blockingSendMessage(TrackRenderer target, int messageType, Object message) {
        sendMessage(target, messageType, message);
    }

    @Override
    public void stop() {
        releaseMediaPlayer();
        pendingPositionMs = 0;
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        releaseMediaPlayer();
        playbackState = STATE_IDLE;
        listeners.clear();
    }

    private boolean isPrepared() {
        return mediaPlayer != null && (playbackState == STATE_READY || playbackState == STATE_ENDED);
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void fail(ExoPlaybackException error) {
        releaseMediaPlayer();
        playbackState = STATE_IDLE;
        for (Listener listener : listeners) {
            listener.onPlayerError(error);
        }
    }

    private void setState(int state) {
        if (playbackState != state) {
            playbackState = state;
            notifyState();
        }
    }

    private void notifyState() {
        for (Listener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }
}
