package unnamed;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLConnection;

/**
 * Opens a fresh HttpURLConnection for each call, configured from the HTTP method.
 */
public class HttpConnectionFactory implements ConnectionFactory {

    private boolean streaming = true;
    /**
     * -1 leaves the platform default in place. Only values of 0 or more are applied.
     */
    private int connectTimeout = -1;
    private int readTimeout = -1;

    @Override
    public Connection open(URI uri, HttpMethod method) throws IOException {
        // This is a process-wide system property, so it turns off keep-alive for every
        // HttpURLConnection, not just this one. It is reset on every open.
        System.setProperty("http.keepAlive", Boolean.toString(false));

        URLConnection urlConnection = uri.toURL().openConnection();
        androidx.core.app.d.X(HttpURLConnection.class, urlConnection, "");
        HttpURLConnection connection = (HttpURLConnection) urlConnection;
        String methodString = method.name();

        if (connectTimeout >= 0)
            connection.setConnectTimeout(connectTimeout);

        if (readTimeout >= 0)
            connection.setReadTimeout(readTimeout);

        connection.setDoInput(true);

        // Only GET follows redirects automatically. Other methods get the redirect response back.
        if ("GET".equals(methodString))
            connection.setInstanceFollowRedirects(true);
        else connection.setInstanceFollowRedirects(false);

        // A request body is enabled only for PUT, POST and PATCH.
        if ("PUT".equals(methodString) || "POST".equals(methodString) || "PATCH".equals(methodString)) {
            connection.setDoOutput(true);
        } else
            connection.setDoOutput(false);

        connection.setRequestMethod(methodString);

        // Streaming is the default unless setStreaming(false) was called.
        return streaming ?
                new StreamingConnection(connection, true) :
                new BufferedConnection(connection, 0, true, false);
    }

    public void setStreaming(boolean streaming) {
        this.streaming = streaming;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }
}
