package unnamed;

import java.io.EOFException;

/**
 * Bytes in memory, held in a circularly-linked list of segments. Bytes are written at the tail
 * segment and read from the head segment.
 */
public final class Buffer {

    /** First segment, or null when the buffer is empty. */
    Segment head;

    /** Number of bytes held. */
    long size;

    /** Returns the number of bytes held. */
    public long size() {
        return size;
    }

    /**
     * Appends byteCount bytes of source, starting at offset.
     */
    public Buffer write(byte[] source, int offset, int byteCount) {
        Util.checkOffsetAndCount(source.length, offset, byteCount);
        int limit = offset + byteCount;
        while (offset < limit) {
            Segment tail = writableSegment(1);
            int toCopy = Math.min(limit - offset, Segment.SIZE - tail.limit);
            System.arraycopy(source, offset, tail.data, tail.limit, toCopy);
            offset += toCopy;
            tail.limit += toCopy;
        }
        size += byteCount;
        return this;
    }

    /**
     * Removes all bytes and returns them.
     */
    public byte[] readByteArray() {
        if (size > Integer.MAX_VALUE) throw new IllegalArgumentException("size > Integer.MAX_VALUE: " + size);
        byte[] result = new byte[(int) size];
        int offset = 0;
        while (head != null) {
            Segment s = head;
            System.arraycopy(s.data, s.pos, result, offset, s.limit - s.pos);
            offset += s.limit - s.pos;
            head = s.pop();
            SegmentPool.recycle(s);
        }
        size = 0;
        return result;
    }

    /**
     * Discards byteCount bytes from the head of this buffer.
     */
    public void skip(long byteCount) throws EOFException {
        while (byteCount > 0) {
            if (head == null) throw new EOFException();
            int toSkip = (int) Math.min(byteCount, head.limit - head.pos);
            size -= toSkip;
            byteCount -= toSkip;
            head.pos += toSkip;
            // A segment that is fully read goes back to the pool.
            if (head.pos == head.limit) {
                Segment toRecycle = head;
                head = toRecycle.pop();
                SegmentPool.recycle(toRecycle);
            }
        }
    }

    /**
     * Returns a tail segment with room for at least minimumCapacity bytes, appending a new one
     * when the tail is full or not owned. The caller updates limit and size.
     */
    Segment writableSegment(int minimumCapacity) {
        if (minimumCapacity < 1 || minimumCapacity > Segment.SIZE) throw new IllegalArgumentException();
        if (head == null) {
            head = SegmentPool.take(); // Acquire a first segment.
            return head.next = head.prev = head;
        }
        Segment tail = head.prev;
        if (tail.limit + minimumCapacity > Segment.SIZE || !tail.owner) {
            tail = tail.push(SegmentPool.take()); // Append a new empty segment to fill up.
        }
        return tail;
    }
}
