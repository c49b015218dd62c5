/*
 * Holds the connection, context and header interceptor that helper subclasses set up, and serves
 * as their network error listener.
 */
package network.amy.util.helpers;

import android.content.Context;

import org.springframework.web.client.HttpStatusCodeException;
import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import unnamed.HeaderInterceptor;
import unnamed.NetworkErrorHandler;

public class BaseHelper implements NetworkErrorHandler.MessageErrorListener {

    RestClientErrorHandling connection;

    Context context;

    HeaderInterceptor headerInterceptor;

    /**
     * Does nothing by default, so errors reported to a subclass that doesn't override this are
     * ignored.
     */
    @Override
    public void onMessageError(HttpStatusCodeException error, String errorMessage) {
        // Noop
    }

}
