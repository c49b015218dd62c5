// Stand-in for the app's backend. The real servers behind the REST clients' URLs can't be had
// here, so this small HTTP server on 127.0.0.1 serves their endpoints from data kept in memory.
// The clients reach it through the one setting, the system property fleeber.server.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Starts and stops the server. Each request is matched against Routes.ALL and handled with the
 * data locked; an unknown path answers 404 and a handler's refusal its own status.
 */
public final class LocalServer {

    private final HttpServer http;
    private final ExecutorService executor;
    private final ServerData data;

    private LocalServer(ServerData data, int port) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "local-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::dispatch);
        http.start();
    }

    /**
     * A server on a free port with the demo data.
     */
    public static LocalServer start() throws IOException {
        return start(ServerData.demo(), 0);
    }

    public static LocalServer start(ServerData data, int port) throws IOException {
        return new LocalServer(data, port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /**
     * The value for the fleeber.server setting, e.g. "http://127.0.0.1:8123".
     */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public ServerData data() {
        return data;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = handle(exchange);
        } catch (Reply.Refused refused) {
            reply = Reply.text(refused.status, refused.getMessage());
        } catch (Exception e) {
            reply = Reply.text(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply handle(HttpExchange exchange) throws Exception {
        String rawPath = exchange.getRequestURI().getRawPath();
        boolean pathKnown = false;
        for (Routes.Route route : Routes.ALL) {
            Map<String, String> variables = route.match(rawPath);
            if (variables == null) {
                continue;
            }
            pathKnown = true;
            if (route.method.equals(exchange.getRequestMethod())) {
                Call call = new Call(data, exchange, variables);
                synchronized (data) {
                    return route.handler.handle(call);
                }
            }
        }
        throw new Reply.Refused(pathKnown ? 405 : 404, "No endpoint " + exchange.getRequestMethod() + " " + rawPath);
    }

    /**
     * Runs the server until the process ends: on the port given as the first argument, else on a
     * free one, with the demo data.
     */
    public static void main(String[] args) throws Exception {
        LocalServer server = start(ServerData.demo(), args.length > 0 ? Integer.parseInt(args[0]) : 0);
        CountDownLatch stopped = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            server.stop();
            stopped.countDown();
        }));
        System.out.println("Fleeber server stand-in at " + server.url());
        System.out.println("Point the app at it with -Dfleeber.server=" + server.url());
        System.out.println("Demo account: " + ServerData.DEMO_EMAIL + " / " + ServerData.DEMO_PASSWORD);
        System.out.flush();
        stopped.await();
    }
}
