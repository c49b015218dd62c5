// Stand-in for ExoPlayer r1 (com.google.android.exoplayer), which no registry here serves.
// Playback sits over android.media.MediaPlayer; only the members the app and its copies call.
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;

/**
 * The samples of the media at a URI; the player reads the URI from here.
 */
public final class ExtractorSampleSource implements SampleSource {

    /**
     * Told when a load fails.
     */
    public interface EventListener {
    }

    public final Uri uri;
    final DataSource dataSource;

    public ExtractorSampleSource(Uri uri, DataSource dataSource, DefaultAllocator allocator,
            int requestedBufferSize) {
        this.uri = uri;
        this.dataSource = dataSource;
    }
}
