// Stand-in for ExoPlayer r1 (com.google.android.exoplayer), which no registry here serves.
// Playback sits over android.media.MediaPlayer; only the members the app and its copies call.
package com.google.android.exoplayer.util;

/**
 * A byte array read from a position up to a limit, in big-endian order.
 */
public final class ParsableByteArray {

    public byte[] data;

    private int position;
    private int limit;

    public ParsableByteArray() {
        data = new byte[0];
    }

    public ParsableByteArray(int limit) {
        this.data = new byte[limit];
        this.limit = limit;
    }

    public void reset() {
        position = 0;
        limit = 0;
    }

    public int bytesLeft() {
        return limit - position;
    }

    public int limit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void skipBytes(int bytes) {
        position += bytes;
    }

    public int readUnsignedByte() {
        return data[position++] & 0xFF;
    }

    public int readUnsignedInt24() {
        return (readUnsignedByte() << 16) | (readUnsignedByte() << 8) | readUnsignedByte();
    }

    public long readLong() {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value = (value << 8) | readUnsignedByte();
        }
        return value;
    }

    /**
     * Four bytes of which only the low 7 bits count, as in ID3 sizes.
     */
    public int readSynchSafeInt() {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            value = (value << 7) | (readUnsignedByte() & 0x7F);
        }
        return value;
    }

    /**
     * A number of up to 36 bits coded like a UTF-8 character, as in FLAC frame headers.
     */
    public long readUTF8EncodedLong() {
        int first = readUnsignedByte();
        int extraBytes = 0;
        for (int mask = 0x80; (first & mask) != 0 && mask > 1; mask >>= 1) {
            extraBytes++;
        }
        if (extraBytes == 1) {
            throw new NumberFormatException("Invalid UTF-8 sequence first byte: " + first);
        }
        long value = first & (0x7F >> Math.max(extraBytes, 1));
        for (int i = 1; i < extraBytes; i++) {
            int next = readUnsignedByte();
            if ((next & 0xC0) != 0x80) {
                throw new NumberFormatException("Invalid UTF-8 sequence continuation byte: " + next);
            }
            value = (value << 6) | (next & 0x3F);
        }
        return value;
    }
}
