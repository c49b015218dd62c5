package unnamed;

/**
 * The one server setting: the system property "fleeber.server" (e.g. "http://127.0.0.1:8123")
 * points the REST clients at another server. Without it every URL stays as written.
 */
public final class ServerUrls {

    public static final String PROPERTY = "fleeber.server";

    private ServerUrls() {
    }

    /**
     * The url with its scheme, host and port taken from the setting; the path and query stay.
     * For example "https://api.service.example/rest/open/" becomes
     * "http://127.0.0.1:8123/rest/open/".
     */
    public static String of(String url) {
        String server = System.getProperty(PROPERTY);
        if (server == null || server.isEmpty()) {
            return url;
        }
        int hostStart = url.indexOf("://");
        if (hostStart < 0) {
            return url;
        }
        int pathStart = url.indexOf('/', hostStart + 3);
        String path = pathStart < 0 ? "" : url.substring(pathStart);
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + path;
    }
}
