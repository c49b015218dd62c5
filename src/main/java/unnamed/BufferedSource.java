/*
 * Declares a byte-reading contract that is both a Source and a java.nio ReadableByteChannel, so
 * one object can serve callers of either kind. Its methods read primitives in two byte orders,
 * byte arrays, ByteStrings and text in a charset or UTF-8, and also test, search, skip or move
 * bytes into a Buffer or Sink.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

public interface BufferedSource extends Source, ReadableByteChannel {
    /**
     * Marked deprecated, so any caller that uses this accessor gets a compile-time warning.
     */
    @Deprecated
    Buffer buffer();

    boolean exhausted() throws IOException;

    void require(long byteCount) throws IOException;

    boolean request(long byteCount) throws IOException;

    byte readByte() throws IOException;

    ByteString readByteString(long byteCount) throws IOException;

    byte[] readByteArray() throws IOException;

    byte[] readByteArrayOfLength(long byteCount) throws IOException;

    void readFully(byte[] sink) throws IOException;

    String readString(Charset charset) throws IOException;

    int readInt() throws IOException;

    int readIntLe() throws IOException;

    long readLong() throws IOException;

    long readLongLe() throws IOException;

    short readShort() throws IOException;

    short readShortLe() throws IOException;

    String readUtf8() throws IOException;

    String readUtf8Bytes(long byteCount) throws IOException;

    String readUtf8Line() throws IOException;

    long bufferSize() throws IOException;

    boolean rangeEquals(long offset, ByteString bytes) throws IOException;

    void skip(long byteCount) throws IOException;

    /**
     * Exposes the same source as a java.io InputStream for APIs that take one.
     */
    InputStream inputStream();

    long indexOf(byte value) throws IOException;

    void readTo(Buffer sink, long byteCount) throws IOException;

    long readAll(Sink sink) throws IOException;
}
