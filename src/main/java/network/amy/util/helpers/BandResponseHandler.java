/*
 * Sends a band-invite answer in the background and reports it through a JSON callback. The
 * constructor wires the inherited fields: it gets the shared header interceptor, creates a
 * PositionRepository, applies default timeouts to its client with that interceptor and registers
 * this object as its error listener. respondToBand then schedules a task that calls
 * answerBandInvite and, on a non-null reply, passes the callback code 100 with a JSON object
 * holding accepted and bandProfileId.
 */
package network.amy.util.helpers;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.NotificationConfigHelper;
import unnamed.JsonCallback;
import unnamed.PositionRepository;
import unnamed.ActivityPresenter;
import unnamed.NetworkErrorHandler;
import unnamed.TaskScheduler;

public final class BandResponseHandler extends BandResponseBase {

    private Context beanContext;
    private Object data;

    private BandResponseHandler(Context beanContext, Object data) {
        this.beanContext = beanContext;
        this.data = data;
        new ActivityPresenter(this.beanContext);
        AnalyticsTracker.create(this.beanContext, this.data);
        this.headerInterceptor = NotificationConfigHelper.getInstance(this.beanContext, this.data);
        this.context = this.beanContext;
        this.bandService = new PositionRepository();
        // headerInterceptor and bandService must already be assigned above, because this call
        // reads both.
        NetworkErrorHandler.applyDefaultTimeouts(this.bandService.getClient(), this.headerInterceptor);
        NetworkErrorHandler.handleNetworkError(this.bandService, this.context, this, false);
    }

    public static BandResponseHandler create(Context context, Object data) {
        return new BandResponseHandler(context, null);
    }

    @Override
    public void respondToBand(Long profileId, Long bandProfileId, boolean accepted, JsonCallback callback) {
        TaskScheduler.execute(new TaskScheduler.Task("", 0L, "") {
            @Override
            public void runTask() {
                try {
                    // When the service returns null the callback is not called at all.
                    if (bandService.answerBandInvite(profileId, accepted) != null) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("accepted", accepted);
                            jsonObject.put("bandProfileId", bandProfileId);
                        } catch (JSONException ignored) {
                        }
                        // If a put failed, the object is still sent without that key; e.g.
                        // accepted true and bandProfileId 42 give
                        // {"accepted":true,"bandProfileId":42}.
                        callback.doCallback(100, jsonObject);
                    }
                } catch (final Throwable e) {
                    // Any failure, including one thrown by the callback, goes to the default
                    // uncaught-exception handler on the current thread instead of back to the
                    // caller.
                    Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
                    handler.uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
