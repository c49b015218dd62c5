package network.amy.util.helpers;

import android.content.Context;

import unnamed.ApiError;
import unnamed.ApiRepository;
import unnamed.HeaderInterceptor;
import unnamed.NetworkErrorHandler;

/**
 * Base for helpers that hold an API repository. The default error listener ignores errors.
 */
public class BaseHelper implements NetworkErrorHandler.MessageErrorListener {

    ApiRepository connection;

    Context context;

    HeaderInterceptor hashHelper;

    @Override
    public void onMessageError(ApiError error, String errorMessage) {
        // Noop
    }

}
