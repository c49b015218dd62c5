// Part of the stand-in for the app's backend, which can't be had here (see LocalServer).
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;

/**
 * What the server answers to one call: a status, a content type and a body.
 */
final class Reply {

    // dates in ISO 8601 with their milliseconds, as a backend writes them and the app's Gson reads them
    static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").create();

    final int status;
    final String contentType;
    final byte[] body;

    private Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    /**
     * The object as JSON, written by Gson like the app's converter reads it.
     */
    static Reply json(Object value) {
        return new Reply(200, "application/json;charset=UTF-8",
                GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Plain text; the clients read String answers raw.
     */
    static Reply text(String value) {
        return text(200, value);
    }

    /**
     * A stored file, e.g. a picture.
     */
    static Reply bytes(String contentType, byte[] body) {
        return new Reply(200, contentType, body);
    }

    static Reply text(int status, String value) {
        return new Reply(status, "text/plain;charset=UTF-8", value.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Thrown by a handler to answer with an error status and a message body.
     */
    static final class Refused extends RuntimeException {

        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
