/*
 * Adapts an HttpURLConnection to Spring's client request, copying headers onto it and opening it
 * at one of two points. The output field tells the two paths apart. If getBodyInternal ran first,
 * that method configured streaming, opened the connection and stored the stream, and
 * executeInternal only closes the stream to finish the upload. If no body was asked for, output is
 * still null, so executeInternal adds the headers and connects there itself. Either way the
 * response wraps this same connection.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.client.AbstractClientHttpRequest;
import org.springframework.http.client.ClientHttpResponse;

final class HttpConnectionRequest extends AbstractClientHttpRequest {
    private final HttpURLConnection connection;
    private final int chunkLength;
    private final boolean streamingEnabled;
    private final boolean keepAlive;

    private OutputStream output;

    HttpConnectionRequest(HttpURLConnection connection, int chunkLength, boolean streamingEnabled, boolean keepAlive) {
        this.connection = connection;
        this.chunkLength = chunkLength;
        this.streamingEnabled = streamingEnabled;
        this.keepAlive = keepAlive;
    }

    private void addRequestHeaders(HttpHeaders headers) {
        // Each value of a multi-valued header is added as its own request property, so repeated
        // values are kept rather than replaced.
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            String name = header.getKey();
            for (String value : header.getValue()) {
                connection.addRequestProperty(name, value);
            }
        }
    }

    @Override
    protected ClientHttpResponse executeInternal(HttpHeaders headers) throws IOException {
        try {
            if (output != null) {
                output.close();
            } else {
                addRequestHeaders(headers);
                connection.connect();
            }
        } catch (IOException e) {
            // Ignored; the response is returned regardless
        }
        return new HttpConnectionResponse(connection);
    }

    @Override
    protected OutputStream getBodyInternal(HttpHeaders headers) throws IOException {
        // Only the first call configures and opens the connection; later calls reuse the stored
        // stream.
        if (output == null) {
            if (streamingEnabled) {
                // An unknown length comes back as -1 and selects chunked mode with chunkLength. A
                // known length, for example 512, fixes streaming to exactly 512 bytes.
                int contentLength = (int) headers.getContentLength();
                if (contentLength >= 0) {
                    connection.setFixedLengthStreamingMode(contentLength);
                } else {
                    connection.setChunkedStreamingMode(chunkLength);
                }
            }
            if (!keepAlive) {
                headers.set("Connection", "close");
            }
            // Headers must go on before connect, because HttpURLConnection refuses new request
            // properties once connected.
            addRequestHeaders(headers);
            connection.connect();
            output = connection.getOutputStream();
        }

        // Hand out a wrapper around the connection's output stream
        return StreamUtils.wrapOutput(output);
    }

    @Override
    public URI getURI() {
        try {
            return connection.getURL().toURI();
        } catch (URISyntaxException e) {
            // Wrapped in an unchecked exception because getURI declares no checked exception.
            throw new IllegalStateException(Strings.newBuilder("Could not get HttpURLConnection URI: ").append(e.getMessage())
                    .toString(), e);
        }
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.valueOf(connection.getRequestMethod());
    }

}
