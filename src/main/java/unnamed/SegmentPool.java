package unnamed;

/**
 * Keeps unused segments for reuse, so buffers need not allocate a new array for each segment.
 */
final class SegmentPool {

    /** At most 64 KiB of segments are kept. */
    static final long MAX_SIZE = 64 * 1024;

    /** Singly-linked list of pooled segments. */
    static Segment next;

    /** Bytes held by the pooled segments. */
    static long byteCount;

    private SegmentPool() {
    }

    /**
     * Returns a pooled segment, or a new one when the pool is empty.
     */
    static Segment take() {
        synchronized (SegmentPool.class) {
            if (next != null) {
                Segment result = next;
                next = result.next;
                result.next = null;
                byteCount -= Segment.SIZE;
                return result;
            }
        }
        return new Segment();
    }

    /**
     * Returns an unlinked segment to the pool. Shared segments are dropped, since another byte
     * string may still read their data.
     */
    static void recycle(Segment segment) {
        if (segment.next != null || segment.prev != null) throw new IllegalArgumentException();
        if (segment.shared) return;
        synchronized (SegmentPool.class) {
            if (byteCount + Segment.SIZE > MAX_SIZE) return; // Pool is full.
            byteCount += Segment.SIZE;
            segment.next = next;
            segment.pos = segment.limit = 0;
            next = segment;
        }
    }
}
