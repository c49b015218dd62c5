package network.amy.util.helpers;

import android.content.Context;

import unnamed.HeaderInterceptor;
import unnamed.ApiError;
import unnamed.JsonCallback;
import unnamed.PositionProvider;
import unnamed.NetworkErrorHandler;

/**
 * Base type for answering band invites. respondToBand here throws a NullPointerException unless
 * overridden, and onMessageError ignores errors.
 */
public class BandResponseBase implements NetworkErrorHandler.MessageErrorListener {

    HeaderInterceptor bus;

    PositionProvider bandService;

    Context context;

    @Override
    public void onMessageError(ApiError errorInfo, String message) {

    }

    public void respondToBand(Long profileId, Long bandProfileId, boolean accepted, JsonCallback callback) {
        throw null;
    }
}
