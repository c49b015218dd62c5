package unnamed;

/**
 * Bounds and range checks shared by the buffer classes.
 */
final class Util {

    private Util() {
    }

    /**
     * Throws unless offset..offset+byteCount lies within 0..size.
     */
    static void checkOffsetAndCount(long size, long offset, long byteCount) {
        if ((offset | byteCount) < 0 || offset > size || size - offset < byteCount) {
            throw new ArrayIndexOutOfBoundsException(
                    "size=" + size + " offset=" + offset + " byteCount=" + byteCount);
        }
    }

    /**
     * True if byteCount bytes of a from aOffset equal those of b from bOffset.
     */
    static boolean arrayRangeEquals(byte[] a, int aOffset, byte[] b, int bOffset, int byteCount) {
        for (int i = 0; i < byteCount; i++) {
            if (a[i + aOffset] != b[i + bOffset]) return false;
        }
        return true;
    }
}
