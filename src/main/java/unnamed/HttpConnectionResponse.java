package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import org.springframework.http.HttpHeaders;

/**
 * The response of an HttpURLConnection: status, headers and body come from the connection.
 */
final class HttpConnectionResponse extends ResponseBody {

    private final HttpURLConnection connection;
    private HttpHeaders headers;

    HttpConnectionResponse(HttpURLConnection connection) {
        this.connection = connection;
    }

    @Override
    public int getRawStatusCode() throws IOException {
        return connection.getResponseCode();
    }

    @Override
    public String getStatusText() throws IOException {
        return connection.getResponseMessage();
    }

    @Override
    public HttpHeaders getHeaders() {
        // Read once. The status line comes as a field with no name and is skipped.
        if (headers == null) {
            headers = new HttpHeaders();
            for (int i = 0; ; i++) {
                String name = connection.getHeaderFieldKey(i);
                String value = connection.getHeaderField(i);
                if (name == null && value == null) {
                    break;
                }
                if (name != null && name.length() > 0) {
                    headers.add(name, value);
                }
            }
        }
        return headers;
    }

    @Override
    protected InputStream openRawStream() throws IOException {
        // An error status (4xx, 5xx) has its body on the error stream
        InputStream errorStream = connection.getErrorStream();
        return errorStream != null ? errorStream : connection.getInputStream();
    }

    @Override
    protected void releaseResources() {
        connection.disconnect();
    }
}
