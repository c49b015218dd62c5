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

    /**
     * Registers only a non-empty token that differs from the stored one. The token is stored only
     * when register returns true, so a failed registration is retried on the next call.
     */
    static void applyToken(TokenHelper h, String token) {
        NetworkErrorHandler.applyDefaultTimeouts(h.pushRegistrar.getClient(), h.headerInterceptor);
        NetworkErrorHandler.handleNetworkError(h.pushRegistrar, h.context, h, false);
        if (token != null && !token.equals("") && !token.equals(h.preferences.pushToken().get()) ) {
            Boolean b = h.pushRegistrar.registerDevice(token);
            if (b != null && b) {
                h.preferences.pushToken().put(token);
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
                // Any failure is passed to the default uncaught exception handler, which normally
                // ends the process.
                try {
                    applyToken(TokenHelper.this, token);
                } catch(Throwable ex) {
                    Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
                    handler.uncaughtException(Thread.currentThread(), ex);
                }
            }
        });

    }
}
