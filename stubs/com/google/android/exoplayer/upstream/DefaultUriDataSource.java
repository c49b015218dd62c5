// Stand-in for ExoPlayer r1 (com.google.android.exoplayer), which no registry here serves.
// Playback sits over android.media.MediaPlayer; only the members the app and its copies call.
package com.google.android.exoplayer.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Reads http(s) URIs over the network with the user agent, and file and content URIs through the
 * content resolver.
 */
public final class DefaultUriDataSource implements DataSource {

    private final Context context;
    private final String userAgent;
    private InputStream stream;

    /**
     * No transfer listener is used here.
     */
    public DefaultUriDataSource(Context context, Object listener, String userAgent,
            boolean allowCrossProtocolRedirects) {
        this.context = context;
        this.userAgent = userAgent;
    }

    @Override
    public void open(Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            URLConnection connection = new URL(uri.toString()).openConnection();
            connection.setRequestProperty("User-Agent", userAgent);
            stream = connection.getInputStream();
        } else {
            stream = context.getContentResolver().openInputStream(
                    scheme == null ? Uri.fromFile(new java.io.File(uri.toString())) : uri);
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        return stream.read(buffer, offset, readLength);
    }

    @Override
    public void close() throws IOException {
        if (stream != null) {
            stream.close();
            stream = null;
        }
    }
}
