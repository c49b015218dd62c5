package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;
import android.view.Surface;

import com.google.android.exoplayer.util.PlayerControl;
import com.google.android.exoplayer.DummyTrackRenderer;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.metadata.MetadataTrackRenderer;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.text.TextRenderer;
import com.google.android.exoplayer.upstream.BandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.Util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wraps the player and keeps its own state (STATE_IDLE, STATE_PREPARING, STATE_PREPARED) beside
 * the player's playback state. Listeners hear about state changes, renderer preparation, video
 * size and errors. Listeners sit in a CopyOnWriteArrayList, so a listener may add or remove
 * listeners inside a callback without breaking the loop that is calling it.
 */
public class VideoPlayerController
        implements ExoPlayer.Listener, MetadataTrackRenderer.MetadataRenderer<Object>,
        MediaCodecVideoTrackRenderer.EventListener,
        MediaCodecAudioTrackRenderer.EventListener,
        TextRenderer,
        ExtractorSampleSource.EventListener {

    /**
     * The two buffer constants multiply into the limit passed in prepareUri: 254 * 65536 =
     * 16,646,144 bytes.
     */
    private static final int BUFFER_SEGMENT_SIZE = 65536;
    private static final int BUFFER_SEGMENT_COUNT = 254;
    public final ExoPlayer player = ExoPlayer.Factory.newInstance(4,1000,5000);
    protected final CopyOnWriteArrayList<PlayerListener> listeners;

    private final Handler handler;
    private final PlayerControl playerControl;
    private TrackRenderer audioRenderer;
    private TrackRenderer videoRenderer;
    private Surface surface;
    private PlayerSource source;

    private boolean playing;
    /**
     * lastState is the state last reported to listeners. state is this controller's own lifecycle
     * value.
     */
    private int lastState;
    private int state;

    Context context;
    String sourceUrl;

    public VideoPlayerController() {
        player.addListener(this);
        playerControl = new PlayerControl(player);
        handler = new Handler();
        listeners = new CopyOnWriteArrayList<>();
        lastState = STATE_IDLE;
        state = STATE_IDLE;
        player.setSelectedTrack(2, -1);
    }

    /**
     * While state is STATE_PREPARING, listeners see preparing whatever the player reports. This
     * compares the player's playback state with the STATE_* constants, so those values must match
     * the player's own numbering.
     */
    private void updateState() {
        boolean playWhenReady = player.getPlayWhenReady();
        int newState;
        if (state == STATE_PREPARING) {
            newState = STATE_PREPARING;
        } else {
            newState = player.getPlaybackState();
            // Report preparing until the player leaves its idle state.
            if (state == STATE_PREPARED && newState == STATE_IDLE) {
                newState = STATE_PREPARING;
            }
        }
        // Listeners are notified only when the flag or the state differs from the last report, so
        // repeated calls with the same pair stay silent.
        if ((playing != playWhenReady) || (lastState != newState)) {
            for (PlayerListener listener : listeners) {
                listener.onStateChanged(playWhenReady, newState);
            }
            playing = playWhenReady;
            lastState = newState;
        }
    }

    /**
     * Does nothing until a video renderer exists. A surface set earlier is only stored, and it is
     * applied when prepareRenderers or prepareUri call this. Every call in this class passes
     * false.
     */
    private void updateRenderers(boolean blocking) {
        if (videoRenderer == null) {
            return;
        }
        if (blocking) {
            player.blockingSendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
        } else {
            player.sendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
        }
    }

    /*
     * Invoked when the player reports an error.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Goes back to idle before the listeners hear the error.
        state = STATE_IDLE;
        for (PlayerListener listener : listeners) {
            listener.onError(error);
        }
    }

    @Override
    public void onMetadata(Object id3Metadata) {
    }

    /**
     * Every player state callback just recomputes through updateState, whose change check filters
     * out duplicates.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        updateState();
    }

    @Override
    public void onCues(List<Cue> cues) {
    }

    /**
     * Registers a listener to receive events from the player.
     *
     * @param listener The listener to register.
     */
    public void addListener(PlayerListener listener) {
        // Duplicates are ignored, so a listener added twice still gets each event once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    Handler getHandler() {
        return handler;
    }

    /**
     * Unregisters a listener. The listener will no longer receive events from the player.
     *
     * @param listener The listener to unregister.
     */
    public void removeListener(PlayerListener listener) {
        // Removing a listener that was never added does nothing.
        listeners.remove(listener);
    }

    /**
     * Sets the rendering surface for all video renderers.
     *
     * @param surface The surface.
     */
    public void setSurface(Surface surface) {
        // The surface is stored first, so a later prepare picks it up even when no renderer exists
        // yet.
        this.surface = surface;
        updateRenderers(false);
    }

    @Override
    public void onPlayWhenReadyCommitted() {}

    /**
     * Invoked each time there's a change in the size of the video being rendered.
     */
    public void notifyVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                          float pixelWidthHeightRatio) {
        for (PlayerListener listener : listeners) {
            listener.onVideoSizeChanged(width, height, unappliedRotationDegrees,
                    pixelWidthHeightRatio);
        }
    }

    /**
     * Installs the built renderers and prepares the player with them.
     */
    void prepareRenderers(TrackRenderer[] renderers, BandwidthMeter bandwidthMeter) {
        // The array must hold at least 4 entries. Slot 0 is used as the video renderer and slot 1
        // as the audio renderer. Null slots are replaced, so the player never receives a null
        // entry.
        for (int i = 0; i < 4; i++) {
            if (renderers[i] == null) {
                // Convert a null renderer to a dummy renderer.
                renderers[i] = new DummyTrackRenderer();
            }
        }

        this.videoRenderer = renderers[0];
        this.audioRenderer = renderers[1];

        // The surface is applied before the renderers are handed to the player.
        updateRenderers(false);

        player.prepare(renderers);
        state = STATE_PREPARED;
        for (PlayerListener listener : listeners) {
            listener.onSurfaceDrawn();
        }
    }

    private static final int STATE_IDLE = 1;
    private static final int STATE_PREPARING = 2;
    private static final int STATE_PREPARED = 3;

    /**
     * Notifies the listeners of an error and returns to the idle state.
     */
    void notifyError(Exception error) {
        // Listeners get the error first. Then the state resets to idle and updateState reports the
        // player's state, since preparing no longer masks it.
        for (PlayerListener listener : listeners) {
            listener.onError(error);
        }
        state = STATE_IDLE;
        updateState();
    }

    /**
     * Interface definition for a listener to be notified of player events.
     */
    public interface PlayerListener {

        /**
         * Invoked when the playback state changes.
         *
         * @param playWhenReady Whether playback will proceed when ready.
         * @param playbackState The new playback state.
         */
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onSurfaceDrawn();

        /**
         * Invoked each time there's a change in the size of the video being rendered.
         *
         * @param width                    The video width in pixels.
         * @param height                   The video height in pixels.
         * @param unappliedRotationDegrees The rotation in degrees that the application should apply.
         * @param pixelWidthHeightRatio    The width to height ratio of each pixel.
         */
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        /**
         * Invoked when an error occurs.
         *
         * @param error The error.
         */
        void onError(Exception error);

    }

    public interface PlayerSource {
    }

    /**
     * Stops the player and builds its renderers again from the current source.
     */
    public void stopPlayback() {
        // player.stop() is called only from the prepared state. Clearing the renderers makes
        // updateRenderers a no-op until new ones arrive. Setting preparing masks the player's
        // state until prepareRenderers sets prepared.
        if (state == STATE_PREPARED)
            player.stop();
        videoRenderer= null;
        audioRenderer = null;
        state = STATE_PREPARING;
        updateState();
        if (source != null) {
            ((UrlRendererBuilder) source).cancel();
            ((UrlRendererBuilder) source).buildRenderers(this);
        }
    }

    /**
     * Releases the internal player.
     */
    public void releasePlayer() {
        // cancel() runs before the player is released. Listeners are not notified here.
        if (source != null) ((UrlRendererBuilder) source).cancel();
        state = STATE_IDLE;
        surface = null;
        player.release();
    }

    public boolean isPlaying() {
        return player.getPlayWhenReady();
    }

    public PlayerControl getPlayerControl() {
        return playerControl;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    /**
     * context must be assigned before this is called, because it goes straight into the builder.
     * Nothing is built here. stopPlayback starts the build.
     */
    public void setSourceUrl(String url) {
        this.sourceUrl = url;
        source = new UrlRendererBuilder(
                context,
                Util.getUserAgent(context, "videoplayer"),
                url
        );
    }

    /**
     * One extractor source feeds both the video renderer and the audio renderer. The state field
     * is left unchanged here.
     */
    public void prepareUri(Uri uri) {
        // Build the video and audio renderers.
        DefaultAllocator allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);

        DefaultUriDataSource dataSource = new DefaultUriDataSource(context, null,
                Util.getUserAgent(context, "videoplayer"), false);

        ExtractorSampleSource extractorSampleSource = new ExtractorSampleSource(uri, dataSource,
                allocator, BUFFER_SEGMENT_COUNT * BUFFER_SEGMENT_SIZE);
        videoRenderer = new MediaCodecVideoTrackRenderer(context,
                extractorSampleSource, MediaCodecSelector.DEFAULT,
                MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT,
                0L, null, null, -1);
        MediaCodecAudioTrackRenderer audio = new MediaCodecAudioTrackRenderer(
                    extractorSampleSource, MediaCodecSelector.DEFAULT, null, true, null, null, null, AudioManager.STREAM_MUSIC);
        audioRenderer = audio;
        player.prepare(videoRenderer, audio);
        updateRenderers(false);
    }


    /**
     * Passes 0.0F when disabled and 1.0F when enabled.
     */
    public void setAudioEnabled(boolean enabled) {
        if (!enabled) {
            player.sendMessage(audioRenderer, MediaCodecAudioTrackRenderer.MSG_SET_VOLUME, 0.0F);
        } else {
            player.sendMessage(audioRenderer, MediaCodecAudioTrackRenderer.MSG_SET_VOLUME, 1.0F);
        }
    }

}
