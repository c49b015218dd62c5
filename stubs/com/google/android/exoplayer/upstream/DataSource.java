// Stand-in for ExoPlayer r1 (com.google.android.exoplayer), which no registry here serves.
// Playback sits over android.media.MediaPlayer; only the members the app and its copies call.
package com.google.android.exoplayer.upstream;

import android.net.Uri;

import java.io.IOException;

/**
 * Reads the bytes of a URI.
 */
public interface DataSource {

    void open(Uri uri) throws IOException;

    /**
     * Returns the count read, or -1 at the end.
     */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    void close() throws IOException;
}
