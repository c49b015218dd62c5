/*
 * Wraps the first byteCount bytes of a Buffer as a ByteString by pointing at the segments' arrays
 * and marking them shared, without copying. To read a byte, a binary search over the directory's
 * cumulative end offsets picks the segment, and that segment's stored start position gives the
 * array index. Equality, hashing, range comparison and write work on the segments in place. The
 * digest, encoding, text and substring operations, and serialization, first copy the bytes into a
 * plain ByteString.
 */
package unnamed;

import java.util.Arrays;

/**
 * An immutable byte string that shares the segments of a buffer instead of copying them.
 * <p>
 * The directory holds, for each segment, the cumulative end offset of its bytes within this
 * string, followed by the start position of those bytes in the segment's data.
 */
final class SegmentedByteString extends ByteString {
    final transient byte[][] segments;
    final transient int[] directory;

    SegmentedByteString(Buffer buffer, int byteCount) {
        // No backing array is passed; the bytes stay in the segments.
        super(null);

        // Rejects a negative byteCount or one larger than the buffer.
        Util.checkOffsetAndCount(buffer.size, 0, byteCount);

        // Walk through the buffer to count how many segments we'll need.
        int offset = 0;
        int segmentCount = 0;
        // Counts segments until they cover byteCount. For example, two 8-byte segments with
        // byteCount 10 give a count of 2.
        for (Segment s = buffer.head; offset < byteCount; s = s.next) {
            if (s.limit == s.pos) {
                throw new AssertionError("s.limit == s.pos"); // Empty segment!
            }
            offset += s.limit - s.pos;
            segmentCount++;
        }

        // Walk through the buffer again to assign segments and build the directory.
        this.segments = new byte[segmentCount][];
        // Sized at twice the segment count; the start positions begin at index segments.length.
        this.directory = new int[segmentCount * 2];
        offset = 0;
        segmentCount = 0;
        for (Segment s = buffer.head; offset < byteCount; s = s.next) {
            segments[segmentCount] = s.data;
            offset += s.limit - s.pos;
            // The last segment may hold more bytes than this string uses.
            directory[segmentCount] = Math.min(offset, byteCount);
            // For example, segments starting at pos 3 and pos 0, each holding 8 bytes, with
            // byteCount 10 give the directory [8, 10, 3, 0].
            directory[segments.length + segmentCount] = s.pos;
            // Marked shared so the buffer treats these arrays as referenced elsewhere and does not
            // reuse them in place.
            s.shared = true;
            segmentCount++;
        }
    }

    /**
     * Returns the segment that contains the byte at {@code pos}.
     */
    private int segmentIndex(int pos) {
        // Only the end-offset half is searched, using the key pos + 1. With [8, 10, 3, 0], pos 7
        // finds 8 at index 0. pos 8 misses, and its insertion point 1 is returned through ~i.
        int i = Arrays.binarySearch(directory, 0, segments.length, pos + 1);
        return i >= 0 ? i : ~i;
    }

    private ByteString asByteString() {
        // Each call builds a new full copy; nothing is cached.
        return new ByteString(toByteArray());
    }

    private Object writeReplace() {
        // Always replace the SegmentedByteString with a ByteString for serialization.
        return asByteString();
    }

    @Override
    void write(Buffer buffer) {
        // s is the cumulative offset reached so far, so each segment's length is its end offset
        // minus s.
        int s = 0;
        for (int i = 0, segmentsLength = segments.length; i < segmentsLength; i++) {
            int pos = directory[segmentsLength + i];
            int limit = directory[i];
            // The new segment shares the array and does not own it, so the target buffer will not
            // write into these bytes.
            Segment segment = new Segment(segments[i], pos, pos + limit - s,
                    true, false);
            if (buffer.head == null) {
                // An empty buffer gets a one-segment circular list. Otherwise the segment is
                // appended after the tail, which is head.prev.
                segment.prev = segment.next = segment;
                buffer.head = segment;
            } else {
                buffer.head.prev.push(segment);
            }
            s = limit;
        }
        buffer.size += s;
    }

    @Override
    public String base64() {
        return asByteString().base64();
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof ByteString) {
            ByteString that = (ByteString) o;
            return that.size() == size() && rangeEquals(0, that, 0, size());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Zero means not yet computed, so content whose hash is truly 0 is recomputed on every
        // call.
        int result = hashCode;
        if (result != 0)
            return result;

        result = 1;
        int segmentsCount = segments.length;
        for (int i = 0, pos = 0; i < segmentsCount; i++) {
            byte[] segment = segments[i];
            int segmentPos = directory[segmentsCount + i];
            int nextSegmentOffset = directory[i];
            int segmentSize = nextSegmentOffset - pos;
            int segmentLimit = segmentPos + segmentSize;
            for (int j = segmentPos; j < segmentLimit; j++) {
                // This is the same fold as Arrays.hashCode over the flat bytes, so the result does
                // not depend on how the bytes are split into segments.
                result = 31 * result + segment[j];
            }
            pos = nextSegmentOffset;
        }
        hashCode = result;
        return result;
    }

    @Override
    public byte getByte(int pos) {
        // Bounds-checks pos against size(), which is the last end offset.
        Util.checkOffsetAndCount(directory[segments.length - 1], pos, 1L);
        int segment = segmentIndex(pos);
        // A segment starts at the previous segment's end offset, or at 0 for the first. With [8,
        // 10, 3, 0], pos 9 is in segment 1 at offset 8 with start 0, giving array index 1.
        int segmentOffset = segment == 0 ? 0 : directory[segment - 1];
        int segmentPos = directory[segments.length + segment];
        return segments[segment][pos - segmentOffset + segmentPos];
    }

    @Override
    public String hex() {
        return asByteString().hex();
    }

    @Override
    byte[] internalArray() {
        return toByteArray();
    }

    @Override
    public ByteString md5() {
        return asByteString().md5();
    }

    @Override
    public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount) {
        // Out-of-range requests return false instead of throwing.
        if (offset < 0 || offset > size() - byteCount) {
            return false;
        }

        for (int s = segmentIndex(offset); byteCount > 0; s++) {
            int segmentOffset = s == 0 ? 0 : directory[s - 1];
            int segmentSize = directory[s] - segmentOffset;
            // Each step compares at most the rest of the current segment. For example, offset 6
            // for 4 bytes, with segments ending at 8 and 10, compares 2 bytes and then 2 more.
            int stepSize = Math.min(byteCount, segmentSize - (offset - segmentOffset));
            int segmentPos = directory[segments.length + s] + (offset - segmentOffset);
            // Each piece is handed to the other string's array comparison, which may itself be
            // segmented.
            if (!other.rangeEquals(otherOffset, segments[s], segmentPos, stepSize)) {
                return false;
            }
            offset += stepSize;
            otherOffset += stepSize;
            byteCount -= stepSize;
        }

        return true;
    }

    @Override
    public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
        // Bounds are checked on both sides, so arrayRangeEquals never indexes outside either
        // array.
        if (offset < 0 || offset > size() - byteCount
                || otherOffset < 0 || otherOffset > other.length - byteCount) {
            return false;
        }

        for (int s = segmentIndex(offset); byteCount > 0; s++) {
            int segmentOffset = s == 0 ? 0 : directory[s - 1];
            int segmentSize = directory[s] - segmentOffset;
            int stepSize = Math.min(byteCount, segmentSize - (offset - segmentOffset));
            int segmentPos = directory[segments.length + s] + (offset - segmentOffset);
            if (!Util.arrayRangeEquals(segments[s], segmentPos, other, otherOffset, stepSize)) {
                return false;
            }
            offset += stepSize;
            otherOffset += stepSize;
            byteCount -= stepSize;
        }

        return true;
    }

    @Override
    public ByteString sha1() {
        return asByteString().sha1();
    }

    @Override
    public ByteString sha256() {
        return asByteString().sha256();
    }

    @Override
    public int size() {
        // The last cumulative end offset is the total length.
        return directory[segments.length - 1];
    }

    @Override
    public String toString() {
        return asByteString().toString();
    }

    @Override
    public ByteString substring(int beginIndex, int endIndex) {
        return asByteString().substring(beginIndex, endIndex);
    }

    @Override
    public ByteString toAsciiLowercase() {
        return asByteString().toAsciiLowercase();
    }

    @Override
    public byte[] toByteArray() {
        // Copies each segment's piece in order. This flat copy backs every operation that goes
        // through asByteString.
        byte[] result = new byte[directory[segments.length - 1]];
        int s = 0;
        for (int i = 0, segmentsLength = segments.length; i < segmentsLength; i++) {
            int pos = directory[segmentsLength + i];
            int limit = directory[i];
            System.arraycopy(segments[i], pos, result, s, limit - s);
            s = limit;
        }
        return result;
    }

    @Override
    public String utf8() {
        return asByteString().utf8();
    }
}
