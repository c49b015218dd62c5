package unnamed;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

import android.media.AudioManager;
import android.media.MediaCodec;

/**
 * Builds the video and audio renderers of a media URL, both fed by one extractor source, and hands
 * them to the player.
 */
public class UrlRendererBuilder implements VideoPlayerController.PlayerSource {

    private static final int BUFFER_SEGMENT_SIZE = 65536;
    private static final int BUFFER_SEGMENT_COUNT = 254;

    private final Context context;
    private final String userAgent;
    private final String url;

    public UrlRendererBuilder(Context context, String userAgent, String url) {
        this.context = context;
        this.userAgent = userAgent;
        this.url = url;
    }

    /**
     * Slots 0 and 1 hold the video and the audio renderer; the others stay empty.
     */
    public void buildRenderers(VideoPlayerController player) {
        ExtractorSampleSource sampleSource = new ExtractorSampleSource(Uri.parse(url),
                new DefaultUriDataSource(context, null, userAgent, false),
                new DefaultAllocator(BUFFER_SEGMENT_SIZE), BUFFER_SEGMENT_COUNT * BUFFER_SEGMENT_SIZE);
        TrackRenderer[] renderers = new TrackRenderer[4];
        renderers[0] = new MediaCodecVideoTrackRenderer(context, sampleSource, MediaCodecSelector.DEFAULT,
                MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 5000L, player.getHandler(), player, 50);
        renderers[1] = new MediaCodecAudioTrackRenderer(sampleSource, MediaCodecSelector.DEFAULT, null, true,
                player.getHandler(), player, null, AudioManager.STREAM_MUSIC);
        player.prepareRenderers(renderers, null);
    }

    /**
     * The renderers are built at once, so there is never a build in progress to stop.
     */
    public void cancel() {
    }
}
