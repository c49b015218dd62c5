package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * An immutable sequence of bytes.
 */
public class ByteString {

    private static final char[] HEX_DIGITS =
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    final byte[] data;

    /** Lazily computed hash; 0 means not yet computed. */
    transient int hashCode;

    /** Wraps data without copying it; the caller must not change it afterwards. */
    ByteString(byte[] data) {
        this.data = data;
    }

    /** Decodes the bytes as UTF-8. */
    public String utf8() {
        return new String(data, StandardCharsets.UTF_8);
    }

    /** Encodes the bytes as Base64, without line breaks. */
    public String base64() {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** Encodes the bytes as lowercase hexadecimal, two digits per byte. */
    public String hex() {
        char[] result = new char[data.length * 2];
        int c = 0;
        for (byte b : data) {
            result[c++] = HEX_DIGITS[(b >> 4) & 0xf];
            result[c++] = HEX_DIGITS[b & 0xf];
        }
        return new String(result);
    }

    /** Returns the MD5 hash of the bytes. */
    public ByteString md5() {
        return digest("MD5");
    }

    /** Returns the SHA-1 hash of the bytes. */
    public ByteString sha1() {
        return digest("SHA-1");
    }

    /** Returns the SHA-256 hash of the bytes. */
    public ByteString sha256() {
        return digest("SHA-256");
    }

    private ByteString digest(String algorithm) {
        try {
            return new ByteString(MessageDigest.getInstance(algorithm).digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        }
    }

    /** Returns this string with A-Z turned into a-z; this itself when there is nothing to turn. */
    public ByteString toAsciiLowercase() {
        for (int i = 0; i < data.length; i++) {
            byte c = data[i];
            if (c < 'A' || c > 'Z') continue;
            // Copy from the first uppercase byte on.
            byte[] lowercase = data.clone();
            lowercase[i++] = (byte) (c - ('A' - 'a'));
            for (; i < lowercase.length; i++) {
                c = lowercase[i];
                if (c < 'A' || c > 'Z') continue;
                lowercase[i] = (byte) (c - ('A' - 'a'));
            }
            return new ByteString(lowercase);
        }
        return this;
    }

    /** Returns the bytes from beginIndex up to, not including, endIndex. */
    public ByteString substring(int beginIndex, int endIndex) {
        if (beginIndex < 0) throw new IllegalArgumentException("beginIndex < 0");
        if (endIndex > data.length) throw new IllegalArgumentException("endIndex > length(" + data.length + ")");
        if (endIndex < beginIndex) throw new IllegalArgumentException("endIndex < beginIndex");
        if (beginIndex == 0 && endIndex == data.length) return this;
        return new ByteString(Arrays.copyOfRange(data, beginIndex, endIndex));
    }

    /** Returns the byte at pos. */
    public byte getByte(int pos) {
        return data[pos];
    }

    /** Returns the number of bytes. */
    public int size() {
        return data.length;
    }

    /** Returns a copy of the bytes. */
    public byte[] toByteArray() {
        return data.clone();
    }

    /** Returns the bytes without copying; callers must not change them. */
    byte[] internalArray() {
        return data;
    }

    /** Appends the bytes to buffer. */
    void write(Buffer buffer) {
        buffer.write(data, 0, data.length);
    }

    /** True if byteCount bytes from offset equal those of other from otherOffset. */
    public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount) {
        return other.rangeEquals(otherOffset, this.data, offset, byteCount);
    }

    /** True if byteCount bytes from offset equal those of other from otherOffset. */
    public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
        return offset >= 0 && offset <= data.length - byteCount
                && otherOffset >= 0 && otherOffset <= other.length - byteCount
                && Util.arrayRangeEquals(data, offset, other, otherOffset, byteCount);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        return o instanceof ByteString
                && ((ByteString) o).size() == data.length
                && ((ByteString) o).rangeEquals(0, data, 0, data.length);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        return result != 0 ? result : (hashCode = Arrays.hashCode(data));
    }

    @Override
    public String toString() {
        return data.length == 0 ? "[size=0]" : "[size=" + data.length + " hex=" + hex() + "]";
    }
}
