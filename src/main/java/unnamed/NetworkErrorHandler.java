/*
 * Static helpers for REST clients. handleNetworkError installs a RestErrorHandler that turns a
 * caught exception into a user message and reports it through MessageErrorListener. It picks one
 * of two string resources from the current connectivity; when connected, it walks the cause chain
 * and dispatches on the exception it ends on. Connect and timeout failures make the handler fetch
 * a remote maintenance-message file synchronously on the thread that raised the error. The
 * applyTimeouts pair replaces a RestTemplate's request factory and interceptor list.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fleeber.R;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.apache.http.conn.ConnectTimeoutException;
import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;

public class NetworkErrorHandler {

    public static void handleNetworkError(final RestClientErrorHandling apiClient, final Context context,
                                          final MessageErrorListener listener, boolean suppressMessages) {
        // Looked up once when the handler is installed and reused for every later error.
        final ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        apiClient.setRestErrorHandler(new RestErrorHandler() {
            @Override
            public void onRestClientExceptionThrown(NestedRuntimeException ex) {
                String message;
                Throwable exception = ex;
                // getActiveNetworkInfo returns null when no network is active; both null and
                // disconnected choose the no-internet text, and the cause chain is then not
                // walked, so exception stays ex.
                NetworkInfo ni = connectivityManager
                        .getActiveNetworkInfo();
                if (ni == null || !ni.isConnected()) {
                    message = context.getString(R.string.errorNoAvailableInternet);
                } else {
                    message = context.getString(R.string.errorMaybeNoAvailableInternet);
                    Throwable exc = ex.getCause();
                    // Stops at the first cause that is null or has no message. For ex → A("a") →
                    // B(null message) → C, exception ends as A, and B and C are ignored.
                    while (exc != null && exc.getMessage() != null) {
                        exception = exc;
                        exc = exc.getCause();
                    }
                }

                // When suppressMessages is true, the listener is not called at all, whatever the
                // error.
                if (!suppressMessages) {
                    // The type checks run on the exception picked above, so a status exception is
                    // matched only if it is that exception, not a deeper cause.
                    if (exception instanceof HttpClientErrorException) {
                        listener.onMessageError((HttpClientErrorException) exception, message);
                    } else if (exception instanceof HttpServerErrorException) {
                        listener.onMessageError((HttpServerErrorException) exception, message);
                    } else if (exception instanceof ConnectTimeoutException ||
                            exception instanceof SocketTimeoutException ||
                            exception instanceof ConnectException) {
                        // On connect or timeout failures, fetches a remote text file. The first
                        // line that starts with the string from Strings.localeKey() wins, and
                        // the "prefix=" part is removed. A line matching only by prefix is passed
                        // on whole. If no line matches, the listener is not called.
                        try {
                            URL maintenanceMessagesFile = new URL(ServerUrls.of("https://files.service.example/maintenance_messages.txt"));
                            Scanner keyValueScanner = new Scanner(maintenanceMessagesFile.openStream());
                            String locale = Strings.localeKey();
                            while (keyValueScanner.hasNextLine()) {
                                String keyValue = keyValueScanner.nextLine();
                                if (keyValue.startsWith(locale)) {
                                    message = keyValue.replaceFirst(locale + "=", "");
                                    listener.onMessageError(null, message);
                                    break;
                                }
                            }
                        } catch (IOException ioe) {
                            // Reached on a malformed URL or a failed openStream, since Scanner
                            // keeps read errors to itself instead of throwing IOException. The
                            // listener then gets the connectivity text chosen above.
                            listener.onMessageError(null, message);
                        }
                    } else {
                        // Every other exception type gets the connectivity text with a null status
                        // exception.
                        listener.onMessageError(null, message);
                    }
                }
            }

        });
    }

    /**
     * Replaces both the request factory and the whole interceptor list, so interceptors set
     * earlier are dropped. Connect and read timeouts are both 10,000 ms.
     */
    public static void applyDefaultTimeouts(RestTemplate apiClient, HeaderInterceptor headerInterceptor) {

        HttpConnectionFactory connectionFactory = new HttpConnectionFactory();
        int TIMEOUT_MILLIS = 10000;
        connectionFactory.setReadTimeout(TIMEOUT_MILLIS);
        connectionFactory.setConnectTimeout(TIMEOUT_MILLIS);
        apiClient.setRequestFactory(connectionFactory);

        List<ClientHttpRequestInterceptor> interceptors = new ArrayList<>(1);
        interceptors.add(headerInterceptor);
        apiClient.setInterceptors(interceptors);
    }

    /**
     * Ends with the given timeout for both connect and read, streaming off, and apiClient's
     * interceptors set to null. The later setters act on the same factory object already handed to
     * apiClient.
     */
    public static void applyTimeouts(RestTemplate apiClient, HeaderInterceptor headerInterceptor, int timeout) {
        HttpConnectionFactory connectionFactory = new HttpConnectionFactory();
        int TIMEOUT_MILLIS = 10000;
        connectionFactory.setReadTimeout(TIMEOUT_MILLIS);
        connectionFactory.setConnectTimeout(TIMEOUT_MILLIS);
        apiClient.setRequestFactory(connectionFactory);

        List<ClientHttpRequestInterceptor> interceptors = new ArrayList<>(1);
        interceptors.add(headerInterceptor);
        apiClient.setInterceptors(interceptors);

        connectionFactory.setReadTimeout(timeout);
        connectionFactory.setConnectTimeout(timeout);
        connectionFactory.setStreaming(false);
        apiClient.setInterceptors(null);
    }

    public interface MessageErrorListener {

        /**
         * ex is non-null only for HttpClientErrorException and HttpServerErrorException; every
         * other path passes null.
         */
        void onMessageError(HttpStatusCodeException ex, String message);

    }

}
