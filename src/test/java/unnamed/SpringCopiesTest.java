/*
 * Tests copies of Spring's HTTP client pieces against a JDK HttpServer on a free loopback port.
 * HttpConnectionFactory is tried in streaming and non-streaming modes, then OkHttpRequest.
 * RestTemplate is also tried with GsonHttpConverter as its only converter. Every answer has status
 * 201 and a JSON content type, which roundTrip checks before returning the body.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpRequest;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.RestTemplate;

// Robolectric: RestTemplate reads android.os.Build and OkHttp picks its Android platform
@RunWith(RobolectricTestRunner.class)
public class SpringCopiesTest {

    private HttpServer server;
    private URI base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers 201 with "<method> <body> <X-Test header>"; /greet answers JSON built from the posted JSON
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // For /greet the posted JSON is parsed into a Map and its name is echoed, e.g.
            // {"name":"lumo"} gives {"greeting":"hello lumo"}; any other path echoes method, body
            // and the X-Test header.
            String reply = exchange.getRequestURI().getPath().equals("/greet")
                    ? "{\"greeting\":\"hello " + new Gson().fromJson(body, Map.class).get("name") + "\"}"
                    : exchange.getRequestMethod() + " " + body + " " + exchange.getRequestHeaders().getFirst("X-Test");
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
            // The reply's length is known, so it is sent with a fixed Content-Length.
            exchange.sendResponseHeaders(201, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        base = URI.create("http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Adds the X-Test header, writes "ping" as the body, executes, then checks status and content
     * type; the finally block closes the response even when an assertion fails.
     */
    private static String roundTrip(ClientHttpRequest request) throws Exception {
        request.getHeaders().add("X-Test", "yes");
        OutputStream body = request.getBody();
        body.write("ping".getBytes(StandardCharsets.UTF_8));
        // The body stream is closed before execute so that the request body is complete.
        body.close();
        ClientHttpResponse response = request.execute();
        try {
            assertEquals(HttpStatus.CREATED, response.getStatusCode());
            assertEquals("application/json;charset=UTF-8", response.getHeaders().getFirst("Content-Type"));
            return new String(response.getBody().readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            response.close();
        }
    }

    @Test
    public void requestsReachTheServerAndReadItsReply() throws Exception {
        URI uri = base.resolve("/echo");
        // Each mode gets a fresh factory so that settings from the previous run don't carry over.
        for (boolean streaming : new boolean[] {true, false}) {
            HttpConnectionFactory factory = new HttpConnectionFactory();
            factory.setReadTimeout(5000);
            factory.setStreaming(streaming);
            assertEquals("POST ping yes", roundTrip(factory.createRequest(uri, HttpMethod.POST)));
        }
        // The OkHttp-based request must give the same echo as both factory modes.
        assertEquals("POST ping yes", roundTrip(new OkHttpRequest(new OkHttpClient(), uri, HttpMethod.POST)));
    }

    @Test
    public void restTemplateSendsAndReadsJsonWithGson() {
        RestTemplate rest = new RestTemplate();
        rest.setRequestFactory(new HttpConnectionFactory());
        // With Gson as the only converter, the map is sent as JSON and the reply is read back into
        // a Map.
        rest.setMessageConverters(Collections.singletonList(new GsonHttpConverter()));
        Map<?, ?> reply = rest.postForObject(base.resolve("/greet").toString(),
                Collections.singletonMap("name", "lumo"), Map.class);
        assertEquals("hello lumo", reply.get("greeting"));
    }
}
