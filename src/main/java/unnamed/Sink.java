package unnamed;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

import okio.Timeout;

/**
 * Receives a stream of bytes, taken from a buffer.
 */
public interface Sink extends Closeable, Flushable {

    /** Removes byteCount bytes from source and appends them to this sink. */
    void write(Buffer source, long byteCount) throws IOException;

    @Override
    void flush() throws IOException;

    /** Returns the timeout of this sink. */
    Timeout timeout();

    @Override
    void close() throws IOException;
}
