/*
 * Registers a push token with the server on a background task and remembers it once the server
 * accepts it. updateToken schedules a task that calls applyToken. applyToken first gives the
 * registrar's client the default timeouts and makes this helper its error listener, then registers
 * only a non-empty token that differs from the stored one. The constructor, reached through
 * create, fills the inherited preferences, header interceptor, context and registrar.
 */
package network.amy.util.helpers;

import android.content.Context;

import unnamed.ActivityPresenter;
import unnamed.NetworkErrorHandler;
import unnamed.NotificationConfigHelper;
import unnamed.PushDeviceRepository;
import unnamed.TaskScheduler;

/**
 * Registers the push token with the server in the background
 */
public final class TokenHelper extends BaseTokenHelper {


    private Context appContext;
    private Object registrationExtra;

    private TokenHelper(Context context, Object extra) {
        appContext = context;
        registrationExtra = extra;
        preferences = new ActivityPresenter(appContext);
        headerInterceptor = NotificationConfigHelper.getInstance(this.appContext, registrationExtra);
        this.context = appContext;
        pushRegistrar = new PushDeviceRepository();
    }

    static void applyToken(TokenHelper helper, String token) {
        NetworkErrorHandler.applyDefaultTimeouts(helper.pushRegistrar.getClient(), helper.headerInterceptor);
        NetworkErrorHandler.handleNetworkError(helper.pushRegistrar, helper.context, helper, false);
        // For example, with "abc" stored, an update with "abc" makes no network call; null and
        // empty tokens are skipped the same way.
        if (token != null && !token.equals("") && !token.equals(helper.preferences.pushToken().get()) ) {
            Boolean registered = helper.pushRegistrar.registerDevice(token);
            // Only a true reply stores the token; a null or false reply keeps the old one, so the
            // next update tries again.
            if (registered != null && registered) {
                helper.preferences.pushToken().put(token);
            }
        }

    }

    public static TokenHelper create(Context context, Object extra) {
        return new TokenHelper(context, extra);
    }


    @Override
    public void updateToken(final String token) {
        TaskScheduler.execute( new TaskScheduler.Task("", 0L, "") {
            @Override
            public void runTask() {
                try {
                    applyToken(TokenHelper.this, token);
                } catch(Throwable ex) {
                    // Any throwable from applyToken goes to the process-wide default handler on
                    // the current thread instead of ending inside the scheduler.
                    Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
                    handler.uncaughtException(Thread.currentThread(), ex);
                }
            }
        });

    }
}
