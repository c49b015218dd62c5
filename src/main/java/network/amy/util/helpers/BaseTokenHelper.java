/*
 * Holds the preferences, push registrar, header interceptor and context that a push-token helper
 * works with, for a subclass to fill in and to override updateToken; message errors reported to it
 * are ignored.
 */
package network.amy.util.helpers;

import android.content.Context;

import unnamed.ActivityPresenter;
import org.springframework.web.client.HttpStatusCodeException;
import unnamed.HeaderInterceptor;
import unnamed.NetworkErrorHandler;
import unnamed.PushDeviceRepository;

public class BaseTokenHelper implements NetworkErrorHandler.MessageErrorListener {
    ActivityPresenter preferences;
    PushDeviceRepository pushRegistrar;
    HeaderInterceptor headerInterceptor;
    Context context;

    public void updateToken(final String token) {
        throw null;
    }

    @Override
    public void onMessageError(HttpStatusCodeException error, String message) {
    }
}
