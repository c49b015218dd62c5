package unnamed;

/**
 * A segment of a buffer.
 *
 * <p>Each segment is a circularly-linked list node referencing the
 * following and preceding segments.
 *
 * <p>The underlying byte arrays of segments may be shared. The owner segment
 * is allowed to append to the segment, writing data at {@code limit} and beyond.
 * Positions, limits, prev, and next references are not shared.
 */
final class Segment {

    /** Segments are 8 KiB. */
    static final int SIZE = 8192;

    /**
     * The next byte of application data byte to read in this segment.
     */
    int pos;

    /**
     * The first byte of available data ready to be written to.
     */
    int limit;

    /** True if other segments use the same byte array. */
    boolean shared;

    /** True if this segment owns the byte array and can append to it, extending {@code limit}. */
    boolean owner;

    /** Next segment in a linked or circularly-linked list. */
    Segment next;

    /** Previous segment in a circularly-linked list. */
    Segment prev;

    final byte[] data;

    Segment() {
        this.data = new byte[SIZE];
        this.owner = true;
        this.shared = false;
    }

    Segment(byte[] data, int pos, int limit, boolean shared, boolean owner) {
        this.data = data;
        this.pos = pos;
        this.limit = limit;
        this.shared = shared;
        this.owner = owner;
    }

    /**
     * Removes this segment of a circularly-linked list and returns its successor.
     * Returns null if the list is now empty.
     */
    public final Segment pop() {
        Segment result = next != this ? next : null;
        prev.next = next;
        next.prev = prev;
        next = null;
        prev = null;
        return result;
    }

    /**
     * Appends {@code segment} after this segment in the circularly-linked list.
     * Returns the pushed segment.
     */
    public final Segment push(Segment segment) {
        segment.prev = this;
        segment.next = next;
        next.prev = segment;
        next = segment;
        return segment;
    }

    /**
     * Marks this segment as shared and returns a new, non-owning segment
     * over the same byte array.
     */
    final Segment share() {
        shared = true;
        return new Segment(data, pos, limit, true, false);
    }

    /** Moves bytes from this into {@code sink}. */
    public final void writeTo(Segment sink, int byteCount) {
        if (!sink.owner) throw new IllegalArgumentException();
        if (sink.limit + byteCount > SIZE) {
            // We can't fit byteCount bytes at the sink's current position.
            if (sink.shared) throw new IllegalArgumentException();
            if (sink.limit + byteCount - sink.pos > SIZE) throw new IllegalArgumentException(); // Not enough space in the sink.
            System.arraycopy(sink.data, sink.pos, sink.data, 0, sink.limit - sink.pos);
            sink.limit -= sink.pos;
            sink.pos = 0;
        }

        System.arraycopy(data, pos, sink.data, sink.limit, byteCount);
        sink.limit += byteCount;
        pos += byteCount;
    }
}
