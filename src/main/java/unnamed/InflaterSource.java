package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import okio.Timeout;

/**
 * A source that uses DEFLATE to decompress data read from another source.
 */
public final class InflaterSource implements Source {

    private final BufferedSource source;
    private final Inflater inflater;

    /**
     * When we call Inflater.setInput(), the inflater keeps our byte array until it needs input
     * again. This tracks how many bytes the inflater is currently holding on to.
     */
    private int pendingBytes;

    private boolean closed;

    InflaterSource(BufferedSource source, Inflater inflater) {

        this.source = source;
        this.inflater = inflater;
    }

    /**
     * Skips the bytes the inflater has consumed from the source's buffer.
     */
    private void releaseConsumedInput() throws IOException {
        if (pendingBytes == 0) return;

        // getRemaining counts bytes handed to the inflater but not yet consumed. For example, 100
        // pending with 30 remaining skips 70 and keeps 30 pending.
        int toRelease = pendingBytes - inflater.getRemaining();
        pendingBytes -= toRelease;
        source.skip(toRelease);
    }

    @Override public long read(Buffer sink, long byteCount) throws IOException {
        if (byteCount < 0) throw new IllegalArgumentException(Strings.concat("byteCount < 0: ", byteCount));
        if (closed) throw new IllegalStateException("closed");
        if (byteCount == 0) return 0;

        while (true) {
            boolean sourceExhausted = false;
            if (inflater.needsInput()) {
                releaseConsumedInput();
                // Every byte handed over must have been released before new input is supplied.
                if (inflater.getRemaining() != 0) throw new IllegalStateException("?");

                if (source.exhausted()) {
                    sourceExhausted = true;

                } else {
                    Segment head = source.buffer().head;
                    // The inflater reads the source buffer's head segment directly, so those bytes
                    // stay in the source until released.
                    pendingBytes = head.limit - head.pos;
                    inflater.setInput(head.data, head.pos, pendingBytes);
                }
            }

            // Decompress the inflater's compressed data into the sink.
            try {
                Segment tail = sink.writableSegment(1);
                int bytesInflated = inflater.inflate(
                        tail.data, tail.limit, (int) Math.min(byteCount, Segment.SIZE - tail.limit));
                if (bytesInflated > 0) {
                    tail.limit += bytesInflated;
                    sink.size += bytesInflated;
                    return bytesInflated;
                }

                if (inflater.finished() || inflater.needsDictionary()) {
                    // Releasing consumed input on finish leaves any bytes after the compressed
                    // stream in the source.
                    releaseConsumedInput();
                    // An empty tail segment is removed so the sink holds no empty segment.
                    if (tail.pos == tail.limit) {

                        // We'll never need this buffer. Discard it!
                        sink.head = tail.pop();
                        SegmentPool.recycle(tail);
                    }
                    return -1;
                }
                // No input is left and no output was produced while the stream is unfinished.
                if (sourceExhausted) throw new EOFException("source exhausted prematurely");

            } catch (DataFormatException e) {
                throw new IOException(e);
            }
        }
    }

    @Override
    public Timeout timeout() {
        return source.timeout();
    }

    @Override
    public void close() throws IOException {
        // Repeated close is a no-op; later reads throw.
        if (closed) return;
        inflater.end();
        closed = true;
        source.close();
    }
}
