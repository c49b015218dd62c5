package unnamed;

import java.io.Closeable;
import java.io.IOException;

import okio.Timeout;

/**
 * Supplies a stream of bytes, read into a buffer.
 */
public interface Source extends Closeable {

    /**
     * Removes at least 1 and at most byteCount bytes and appends them to sink. Returns the number
     * of bytes read, or -1 when this source is exhausted.
     */
    long read(Buffer sink, long byteCount) throws IOException;

    /** Returns the timeout of this source. */
    Timeout timeout();

    @Override
    void close() throws IOException;
}
