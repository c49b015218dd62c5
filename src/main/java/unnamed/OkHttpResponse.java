package unnamed;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;
import org.springframework.http.HttpHeaders;

/**
 * The response of an OkHttp call: status, headers and body come from the okhttp Response.
 */
final class OkHttpResponse extends ResponseBody {

    private final Response response;
    private HttpHeaders headers;

    OkHttpResponse(Response response) {
        this.response = response;
    }

    @Override
    public int getRawStatusCode() throws IOException {
        return response.code();
    }

    @Override
    public String getStatusText() throws IOException {
        return response.message();
    }

    @Override
    public HttpHeaders getHeaders() {
        // Copied once, keeping every value of a repeated header in order
        if (headers == null) {
            headers = new HttpHeaders();
            Headers okHeaders = response.headers();
            for (int i = 0; i < okHeaders.size(); i++) {
                headers.add(okHeaders.name(i), okHeaders.value(i));
            }
        }
        return headers;
    }

    @Override
    protected InputStream openRawStream() throws IOException {
        return response.body().byteStream();
    }

    @Override
    protected void releaseResources() {
        try {
            response.body().close();
        } catch (IOException e) {
            // Ignore
        }
    }
}
