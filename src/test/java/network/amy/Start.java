package network.amy;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

import server.LocalServer;
import unnamed.ServerUrls;

/**
 * The start command: starts the server stand-in, points the app at it and lets StartHost do the
 * host's part under Robolectric.
 */
public final class Start {

    public static void main(String[] args) throws Exception {
        LocalServer server = LocalServer.start();
        System.setProperty(ServerUrls.PROPERTY, server.url());
        System.out.println("Server stand-in at " + server.url());
        Result result = new JUnitCore().run(StartHost.class);
        server.stop();
        if (!result.wasSuccessful()) {
            result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
