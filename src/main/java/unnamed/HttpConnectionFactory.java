/*
 * Spring ClientHttpRequestFactory that opens one HttpURLConnection per request and sets it up from
 * the HTTP method and from the factory's timeout and streaming fields. The setters change only
 * requests created after them, because createRequest reads the fields each time.
 */
package unnamed;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLConnection;
import org.springframework.http.HttpMethod;
import org.springframework.http.client.ClientHttpRequest;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.util.Assert;

public class HttpConnectionFactory implements ClientHttpRequestFactory {

    private boolean streaming = true;
    private int connectTimeout = -1;
    private int readTimeout = -1;

    @Override
    public ClientHttpRequest createRequest(URI uri, HttpMethod method) throws IOException {
        // Sets a JVM-wide system property on every call, which affects every HttpURLConnection in
        // the process, not only those made here.
        System.setProperty("http.keepAlive", Boolean.toString(false));

        URLConnection urlConnection = uri.toURL().openConnection();
        // A URL that does not open an HttpURLConnection, such as file:, fails this Spring
        // assertion with an IllegalArgumentException and an empty message.
        Assert.isInstanceOf(HttpURLConnection.class, urlConnection, "");
        HttpURLConnection connection = (HttpURLConnection) urlConnection;
        String methodString = method.name();

        // The -1 default leaves the connection's own timeout; 0 is passed on, and
        // HttpURLConnection treats 0 as no timeout.
        if (connectTimeout >= 0)
            connection.setConnectTimeout(connectTimeout);

        if (readTimeout >= 0)
            connection.setReadTimeout(readTimeout);

        connection.setDoInput(true);

        // Only GET follows redirects automatically; every other method gets the 3xx response back.
        if ("GET".equals(methodString))
            connection.setInstanceFollowRedirects(true);
        else connection.setInstanceFollowRedirects(false);

        // Only PUT, POST and PATCH open an output stream for a body; DELETE and the others send
        // none.
        if ("PUT".equals(methodString) || "POST".equals(methodString) || "PATCH".equals(methodString)) {
            connection.setDoOutput(true);
        } else
            connection.setDoOutput(false);

        connection.setRequestMethod(methodString);

        // The default buffers the body and sends it with a fixed length; setStreaming(false) streams it.
        return streaming ?
                new BufferingConnectionRequest(connection, true) :
                new HttpConnectionRequest(connection, 0, true, false);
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
