package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Content that can be uploaded as a stream.
 */
public interface UploadableContent
{
    String getName();

    /**
     * @return A stream which will generate the content when read.
     */
    InputStream openStream() throws IOException;

    /**
     * Declared to throw IOException, so finding the length may need I/O, just like openStream.
     */
    long getContentLength() throws IOException;

    String getMimeType();
}
