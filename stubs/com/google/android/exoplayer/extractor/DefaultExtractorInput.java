// Stand-in for ExoPlayer r1 (com.google.android.exoplayer), which no registry here serves.
// Playback sits over android.media.MediaPlayer; only the members the app and its copies call.
package com.google.android.exoplayer.extractor;

import com.google.android.exoplayer.upstream.DataSource;

import java.io.EOFException;
import java.io.IOException;

/**
 * Reads an opened data source from the given position.
 */
public final class DefaultExtractorInput implements ExtractorInput {

    private final DataSource dataSource;
    private long position;

    public DefaultExtractorInput(DataSource dataSource, long position, long length) {
        this.dataSource = dataSource;
        this.position = position;
    }

    @Override
    public boolean readFully(byte[] target, int offset, int length, boolean allowEndOfInput)
            throws IOException, InterruptedException {
        int done = 0;
        while (done < length) {
            int read = dataSource.read(target, offset + done, length - done);
            if (read == -1) {
                if (allowEndOfInput && done == 0) {
                    return false;
                }
                throw new EOFException();
            }
            done += read;
        }
        position += length;
        return true;
    }

    @Override
    public void readFully(byte[] target, int offset, int length) throws IOException, InterruptedException {
        readFully(target, offset, length, false);
    }

    @Override
    public long getPosition() {
        return position;
    }
}
