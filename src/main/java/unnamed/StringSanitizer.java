package unnamed;

import org.jsoup.Jsoup;

/**
 * Text from the server for the notifications.
 */
public final class StringSanitizer {

    private StringSanitizer() {
    }

    /**
     * The plain text of a string that may hold HTML.
     */
    public static String sanitize(String text) {
        return Jsoup.parse(text).text();
    }
}
