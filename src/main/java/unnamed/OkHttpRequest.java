/*
 * Runs a Spring HttpRequest on an OkHttp client. executeBuffered receives the headers and the
 * whole body, copies them into an OkHttp Request, runs the call synchronously and wraps the
 * Response in an OkHttpResponse. The client, URI and method are set in the constructor and are
 * only read after that.
 */
package unnamed;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.ProtocolException;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Map;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpRequest;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.util.StringUtils;
import org.springframework.web.client.HttpClientErrorException;

/**
 * Adapts a {@link HttpRequest} to run on top of the okhttp library.
 */
class OkHttpRequest extends BufferingClientHttpRequest implements HttpRequest {

    private final OkHttpClient client;
    private final URI uri;
    private final HttpMethod method;

    public OkHttpRequest(final OkHttpClient client, final URI uri, final HttpMethod method) {
        super();
        this.client = client;
        this.uri = uri;
        this.method = method;
    }

    private MediaType buildMediaType(final HttpHeaders headers) {
        // Only the first Content-Type value is used; MediaType.parse decides what a malformed
        // value becomes.
        final String ct = headers.getFirst("Content-Type");
        // When StringUtils.hasText rejects the header, no media type is set and the body goes
        // out without one.
        if (!StringUtils.hasText(ct)) {
            return null;
        }

        return MediaType.parse(ct);
    }

    @Override
    public URI getURI() {
        return this.uri;
    }

    @Override
    public HttpMethod getMethod() {
        return this.method;
    }

    @Override
    protected ClientHttpResponse executeBuffered(final HttpHeaders headers, final byte[] body) throws IOException {
        final MediaType mediaType = buildMediaType(headers);
        // An empty body becomes a null RequestBody, which OkHttp's Request.Builder.method needs
        // for methods such as GET that reject a body; a non-empty body carries the media type
        // taken from the headers.
        final RequestBody requestBody = body.length > 0 ? RequestBody.create(mediaType, body) : null;
        // toURL throws IllegalArgumentException for a relative URI and MalformedURLException for a
        // scheme that URL does not know.
        final URL url = uri.toURL();
        final String method = this.method.name();

        final Request.Builder builder = new Request.Builder().url(url).method(method, requestBody);
        // Each value of a multi-valued header is added separately with addHeader, so two Accept
        // values stay as two header lines.
        for (final Map.Entry<String, List<String>> entry : headers.entrySet()) {
            final String key = entry.getKey();
            for (final String value : entry.getValue()) {
                builder.addHeader(key, value);
            }
        }
        final Request request = builder.build();

        Response response;
        try {
            // Blocks the calling thread; an IOException that is not a ProtocolException passes
            // straight up to the caller.
            response = client.newCall(request).execute();
        }
        catch (final ProtocolException exception) {
            // Without a proxy, OkHttp reports a 407 only through this exact message text. It
            // becomes an HttpClientErrorException with PROXY_AUTHENTICATION_REQUIRED; every other
            // ProtocolException is rethrown as is.
            if ("Received HTTP_PROXY_AUTH (407) code while not using proxy".equals(exception.getMessage())) {
                final HttpStatus status = HttpStatus.PROXY_AUTHENTICATION_REQUIRED;
                throw new HttpClientErrorException(status, status.getReasonPhrase());
            }
            throw exception;
        }

        return new OkHttpResponse(response);
    }


}
