package unnamed;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stream helpers for the HTTP request classes.
 */
final class StreamUtils {

    private StreamUtils() {
    }

    /**
     * Wraps the stream so that close() leaves it open; writes and flushes still reach it.
     */
    static OutputStream wrapOutput(OutputStream out) {
        return new NonClosingOutputStream(out);
    }

    private static final class NonClosingOutputStream extends FilterOutputStream {

        NonClosingOutputStream(OutputStream out) {
            super(out);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // FilterOutputStream would write the range one byte at a time
            out.write(b, off, len);
        }

        @Override
        public void close() {
            // The owner of the wrapped stream closes it
        }
    }
}
