package network.amy.util.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fleeber.api.domain.login.LoginReturnData;
import com.fleeber.api.domain.login.LoginType;

import java.util.concurrent.Semaphore;

import network.amy.AmyApplication;
import network.amy.sync.SyncHelperSingleton;

import unnamed.ActivityInjector;
import unnamed.ActivityPresenter;
import unnamed.AuthClient;
import unnamed.AuthenticationApi;
import unnamed.AvatarImage;
import unnamed.NotificationConfigHelper;
import unnamed.MarketApiClient;
import unnamed.PreferenceStore;
import unnamed.PushDeviceRepository;
import unnamed.SocialProviderImpl;
import unnamed.SyncStatus;
import unnamed.TaskScheduler;

/**
 * The UserHelper bean: each getInstance call wires a new helper for the context, and the helper's
 * network work (login, the location lookup by address, logout) runs on TaskScheduler instead of
 * the calling thread.
 */
public final class ActivityHost extends UserHelper {

    /**
     * Released once for each saveLoginData; finishLogin takes it, so the loginChanged broadcast
     * that follows finishLogin goes out only after the login data are stored.
     */
    private final Semaphore loginSaved = new Semaphore(0);

    private ActivityHost(Context context) {
        this.context = context;
    }

    /**
     * A new helper for the context, with its clients set up by initialize().
     */
    public static ActivityHost getInstance(Context context) {
        ActivityHost bean = new ActivityHost(context);
        bean.init();
        return bean;
    }

    private void init() {
        // What the helper creates must not register with the injector of the screen that asks for
        // it.
        ActivityInjector previous = ActivityInjector.setCurrent(null);
        app = AmyApplication.getInstance();
        authApi = new AuthenticationApi();
        headerInterceptor = NotificationConfigHelper.getInstance(context, null);
        sessionApi = new AuthClient();
        locationStore = new MarketApiClient();
        socialProvider = new SocialProviderImpl();
        preferences = new ActivityPresenter(context);
        pushRegistrar = new PushDeviceRepository();
        subscriptionStore = new PreferenceStore(context);
        syncStatus = new SyncStatus(context);
        tokenHelper = TokenHelper.create(context, null);
        syncManager = SyncHelperSingleton.getINSTANCE(context);
        initialize();
        ActivityInjector.setCurrent(previous);
    }

    @Override
    public void loginWithCredentials(final String socialId, final String credential,
                                     final LoginType type, final Activity a, final androidx.fragment.app.Fragment fm,
                                     final String name, final String mail, final String picUrl, final AvatarImage img) {
        TaskScheduler.execute(new TaskScheduler.Task("", 0L, "") {
            @Override
            public void runTask() {
                try {
                    ActivityHost.super.loginWithCredentials(socialId, credential, type, a, fm, name, mail, picUrl, img);
                } catch (Throwable throwable) {
                    Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
                    handler.uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    public void loadStoredLocation() {
        TaskScheduler.execute(new TaskScheduler.Task("", 0L, "") {
            @Override
            public void runTask() {
                try {
                    ActivityHost.super.loadStoredLocation();
                } catch (Throwable throwable) {
                    Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
                    handler.uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    public void logout(final Activity a) {
        TaskScheduler.execute(new TaskScheduler.Task("", 0L, "") {
            @Override
            public void runTask() {
                try {
                    ActivityHost.super.logout(a);
                } catch (Throwable throwable) {
                    Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
                    handler.uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    /**
     * Runs on LoginSuccessTask's thread while the login goes on; finishLogin waits for it.
     */
    @Override
    public void saveLoginData(LoginReturnData loginReturnData) {
        try {
            super.saveLoginData(loginReturnData);
        } finally {
            loginSaved.release();
        }
    }

    @Override
    public void finishLogin(Intent loginIntent, String apiToken, Long userId) {
        loginSaved.acquireUninterruptibly();
        super.finishLogin(loginIntent, apiToken, userId);
    }

    /**
     * Asks for a sync, which brings the local tables of the signed-in profile up to date with the
     * server.
     */
    void refresh() {
        syncManager.dispatchSync();
    }

    /**
     * Runs refresh() on the scheduler. The payload is kept, as the beans keep theirs; the refresh
     * needs none.
     */
    static class BackgroundTask extends TaskScheduler.Task {

        final ActivityHost host;
        final Object payload;

        BackgroundTask(ActivityHost host, String id, long delay, String serial, Object payload) {
            super(id, delay, serial);
            this.host = host;
            this.payload = payload;
        }

        @Override
        public void runTask() {
            try {
                host.refresh();
            } catch (Throwable throwable) {
                Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
                handler.uncaughtException(Thread.currentThread(), throwable);
            }
        }
    }
}
