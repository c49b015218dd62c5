/*
 * Sends a buffered request over an HttpURLConnection. Method and URI are read back from the
 * connection; executeBuffered copies the headers, sets the streaming mode, connects, writes the
 * body and wraps the connection as the response.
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
import org.springframework.http.client.ClientHttpResponse;

/**
 * Sends a request over an HttpURLConnection once its whole body has been buffered.
 */
final class BufferingConnectionRequest extends BufferingClientHttpRequest {

    private final HttpURLConnection connection;
    /**
     * When false, the connection keeps its default handling of the body.
     */
    private final boolean outputStreaming;

    BufferingConnectionRequest(HttpURLConnection connection, boolean outputStreaming) {
        this.connection = connection;
        this.outputStreaming = outputStreaming;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.valueOf(connection.getRequestMethod());
    }

    @Override
    public URI getURI() {
        try {
            return connection.getURL().toURI();
        } catch (URISyntaxException e) {
            // Rewraps the checked exception as an unchecked one, since getURI declares none.
            throw new IllegalStateException(Strings.newBuilder("Could not get HttpURLConnection URI: ").append(e.getMessage())
                    .toString(), e);
        }
    }

    @Override
    protected ClientHttpResponse executeBuffered(HttpHeaders headers, byte[] bytes) throws IOException {
        // addRequestProperty keeps each value of a multi-valued header
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            for (String value : header.getValue()) {
                connection.addRequestProperty(header.getKey(), value);
            }
        }
        // The length is known, so the connection sends the body without buffering it again
        if (connection.getDoOutput() && outputStreaming) {
            connection.setFixedLengthStreamingMode(bytes.length);
        }
        // Headers and streaming mode must be set before this call; HttpURLConnection rejects them
        // once connected.
        connection.connect();
        // Without doOutput no body is written, even when bytes is not empty.
        if (connection.getDoOutput()) {
            OutputStream output = connection.getOutputStream();
            try {
                output.write(bytes);
            } finally {
                // Closing in finally releases the stream even when the write fails.
                output.close();
            }
        }
        // The response reads from the same connection, so it must not be disconnected before the
        // response is read.
        return new HttpConnectionResponse(connection);
    }
}
