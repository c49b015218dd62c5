/*
 * Subclass of ProfileRelationManager that builds its collaborators and queues its network work.
 * The private constructor fills the context, preferences, state, tracker and header helper. It
 * creates one ProfileService used as followApi and a BlockService as blockApi, and gives each
 * client default timeouts with the header helper before attaching a network error handler that
 * reports back to this object. getInstance_ is the only way in and makes a new controller on every
 * call. toggleFollow and toggleBlock run the parent's versions as TaskScheduler tasks, and
 * onMessageError hands the message to ThreadRunner.
 */
package network.amy.profiles;

import android.app.Activity;
import android.content.Context;

import network.amy.util.helpers.AnalyticsTracker;

import org.springframework.web.client.HttpStatusCodeException;
import unnamed.ActivityInjector;
import unnamed.ActivityPresenter;
import unnamed.AppState;
import unnamed.BlockService;
import unnamed.NetworkErrorHandler;
import unnamed.NotificationConfigHelper;
import unnamed.ProfileService;
import unnamed.TaskScheduler;
import unnamed.ThreadRunner;

/**
 * Wires the follow controller: its preferences, tracker and the two REST clients, which send the
 * sign-in headers. Follow and block run as TaskScheduler tasks, and messages are shown through
 * ThreadRunner.
 */
public final class ProfileRelationManager_ extends ProfileRelationManager {

    private ProfileRelationManager_(Context context) {
        this.context = context;
        // The clients get the sign-in headers and timeouts before the error handler is attached.
        ActivityInjector previous = ActivityInjector.setCurrent(null);
        // Runs with no ActivityInjector current, since the line above cleared it; previous is
        // restored at the end.
        presenter = new ActivityPresenter(context);
        appState = new AppState(context);
        analytics = AnalyticsTracker.create(context, null);
        headerInterceptor = NotificationConfigHelper.getInstance(context, null);
        ProfileService profileService = new ProfileService();
        // followApi is the same ProfileService object that profileService names, so the timeouts
        // set through profileService.getClient() apply to follow calls.
        followApi = profileService;
        blockApi = new BlockService();
        NetworkErrorHandler.applyDefaultTimeouts(profileService.getClient(), headerInterceptor);
        NetworkErrorHandler.handleNetworkError(followApi, context, this, false);
        NetworkErrorHandler.applyDefaultTimeouts(blockApi.getClient(), headerInterceptor);
        NetworkErrorHandler.handleNetworkError(blockApi, context, this, false);
        ActivityInjector.setCurrent(previous);
    }

    /**
     * Every call builds a new controller for the given screen.
     */
    public static ProfileRelationManager_ getInstance_(Context context, Object root) {
        // root is not used; only the context reaches the new controller.
        return new ProfileRelationManager_(context);
    }

    @Override
    public void toggleFollow(final Long idProfile, final FollowListener listener, final String profileTitle) {
        TaskScheduler.execute(new TaskScheduler.Task("", 0L, "") {
            @Override
            public void runTask() {
                try {
                    ProfileRelationManager_.super.toggleFollow(idProfile, listener, profileTitle);
                } catch (Throwable e) {
                    // Throwables from the task go to the default uncaught exception handler
                    // together with the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void toggleBlock(final Long idProfile, final Activity activity) {
        TaskScheduler.execute(new TaskScheduler.Task("", 0L, "") {
            @Override
            public void runTask() {
                try {
                    ProfileRelationManager_.super.toggleBlock(idProfile, activity);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void onMessageError(HttpStatusCodeException error, String message) {
        // The error is not passed on; only the message reaches MessageTask, together with this
        // controller.
        ThreadRunner.runTask("", new MessageTask(this, message), 0L);
    }
}
