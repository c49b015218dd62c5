/*
 * A base for client HTTP responses that unzips gzip bodies. Subclasses supply the raw stream and
 * release their own resources. getBody wraps the raw stream in one cached GZIPInputStream when any
 * Content-Encoding entry is gzip. close shuts that stream before releasing resources.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import org.springframework.http.ContentCodingType;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpResponse;

public abstract class ResponseBody implements ClientHttpResponse {
    private InputStream gzipStream;

    @Override public void close() {
        if (gzipStream != null) {
            try {
                gzipStream.close();
            } catch (IOException e) {
                // Ignore
            }
        }
        // Runs even when closing the gzip stream failed, because that IOException is swallowed.
        releaseResources();
    }

    public InputStream getBody() throws IOException {
        InputStream stream = openRawStream();
        for (ContentCodingType contentCoding : getHeaders().getContentEncoding()) {
            if (contentCoding.equals(ContentCodingType.GZIP)) {
                // The wrapper is made once and reused, so later calls return the same partly read
                // stream, although openRawStream is still called each time.
                if (gzipStream == null) {
                    gzipStream = new GZIPInputStream(stream);
                }
                stream = gzipStream;
                break;
            }
        }
        return stream;
    }

    public HttpStatus getStatusCode() throws IOException {
        // valueOf throws IllegalArgumentException for a code that has no HttpStatus constant.
        return HttpStatus.valueOf(getRawStatusCode());
    }

    protected abstract InputStream openRawStream() throws IOException;

    protected abstract void releaseResources();
}
