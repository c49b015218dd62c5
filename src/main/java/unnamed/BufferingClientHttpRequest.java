/*
 * Collects the whole request body in memory, then passes the headers and bytes to a subclass's
 * executeBuffered. Spring calls getBodyInternal while the body is written and executeInternal when
 * the request runs.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import org.springframework.http.HttpHeaders;
import org.springframework.http.client.AbstractClientHttpRequest;
import org.springframework.http.client.ClientHttpResponse;

abstract class BufferingClientHttpRequest extends AbstractClientHttpRequest {

    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    @Override
    protected OutputStream getBodyInternal(HttpHeaders headers) throws IOException {
        return buffer;
    }

    @Override
    protected ClientHttpResponse executeInternal(HttpHeaders headers) throws IOException {
        byte[] bytes = buffer.toByteArray();

        // -1 means no length was set, so a 12-byte body gets Content-Length 12; a length set by
        // the caller is kept.
        if (headers.getContentLength() == -1) {
            headers.setContentLength(bytes.length);
        }

        ClientHttpResponse response = executeBuffered(headers, bytes);
        // Releases the body bytes once the response is obtained.
        buffer = null;
        return response;
    }

    protected abstract ClientHttpResponse executeBuffered(HttpHeaders headers, byte[] bytes) throws IOException;

}
