/*
 * Base for band-invite replies: holds the header interceptor, band service and context that
 * BandResponseHandler fills in its constructor, and acts as a network error listener whose
 * onMessageError does nothing.
 */
package network.amy.util.helpers;

import android.content.Context;

import unnamed.HeaderInterceptor;
import org.springframework.web.client.HttpStatusCodeException;
import unnamed.JsonCallback;
import unnamed.PositionRepository;
import unnamed.NetworkErrorHandler;

public class BandResponseBase implements NetworkErrorHandler.MessageErrorListener {

    HeaderInterceptor headerInterceptor;

    PositionRepository bandService;

    Context context;

    @Override
    public void onMessageError(HttpStatusCodeException errorInfo, String message) {

    }

    public void respondToBand(Long profileId, Long bandProfileId, boolean accepted, JsonCallback callback) {
        // Without an override, calling this throws a NullPointerException; BandResponseHandler
        // supplies the working version.
        throw null;
    }
}
