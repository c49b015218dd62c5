/*
 * Singleton that performs publication and note actions against the backend and reports the results
 * to the UI. getInstance must run first: it builds the one instance on the application context,
 * creates the note and publication API clients, and gives both the default timeouts, the shared
 * header interceptor and this object as their network-error listener. Each action method queues
 * its API call as a TaskScheduler task and passes any throwable to the thread's default
 * uncaught-exception handler. Results come back through setNoteState, onMessageError and a
 * "publicationDeleted" broadcast, and the UI work goes through ThreadRunner.
 */
package network.amy.messages;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import com.fleeber.R;

import network.amy.rest.common.data.ApiResponseWithException;
import network.amy.util.helpers.AnalyticsTracker;

import unnamed.ActivityInjector;
import org.springframework.web.client.HttpStatusCodeException;
import unnamed.NetworkErrorHandler;
import unnamed.NoteApi;
import unnamed.NotificationConfigHelper;
import unnamed.PublicationApi;
import unnamed.TaskScheduler;
import unnamed.ThreadRunner;
import unnamed.ActivityPresenter;

public final class PublicationActions
        extends PublicationLinker {
    /**
     * Set by the first getInstance call and returned by every later one.
     */
    private static PublicationActions instance;
    /**
     * Application context taken in the constructor; getInstance copies it into context and uses it
     * for analytics and the header interceptor.
     */
    private Context hostContext;

    private PublicationActions(Context context) {
        hostContext = context;
    }

    /**
     * Deletes the publication and sends a "publicationDeleted" broadcast in both cases. A non-null
     * delete result sends the id, the mainPublication flag and the position as extras. A null
     * result sends the same action with no extras, so receivers must tell the two cases apart by
     * the missing extras.
     */
    static void broadcastPublicationDeleted(PublicationActions actions, Long publicationId,
            boolean mainPublication, int position) {
        if (actions.publicationService.delete(publicationId) != null) {
            Intent intent = new Intent("publicationDeleted");
            intent.putExtra("publicationId", publicationId);
            intent.putExtra("mainPublication", mainPublication);
            intent.putExtra("position", position);
            actions.context.sendBroadcast(intent);
        } else {
            Intent intent = new Intent("publicationDeleted");
            actions.context.sendBroadcast(intent);
        }
    }

    /**
     * Builds the instance only on the first call, and later calls ignore their context argument.
     * The application context is used, which means the singleton holds no activity.
     */
    public static PublicationActions getInstance(Context context) {
        if (instance == null) {
            // The current ActivityInjector is cleared while the dependencies are built and
            // restored at the end.
            ActivityInjector injector = ActivityInjector.setCurrent(null);
            Context applicationContext;
            PublicationActions actions = new PublicationActions(
                    applicationContext = context.getApplicationContext());
            instance = actions;
            actions.userSession = new ActivityPresenter(applicationContext);
            instance.analytics = AnalyticsTracker.create(instance.hostContext, null);
            instance.headerInterceptor = NotificationConfigHelper.getInstance(instance.hostContext, null);
            instance.context = instance.hostContext;
            instance.noteService = new NoteApi();
            instance.publicationService = new PublicationApi();
            // Both API clients get the same timeouts and header interceptor, and each registers
            // this instance as the handler for its network errors.
            NetworkErrorHandler.applyDefaultTimeouts(instance.noteService.getClient(),
                    instance.headerInterceptor);
            NetworkErrorHandler.handleNetworkError(instance.noteService, instance.context,
                    instance, false);
            NetworkErrorHandler.applyDefaultTimeouts(instance.publicationService.getClient(),
                    instance.headerInterceptor);
            NetworkErrorHandler.handleNetworkError(instance.publicationService, instance.context,
                    instance, false);
            ActivityInjector.setCurrent(injector);
        }
        return instance;
    }

    @Override
    public void removePublication(Long publicationId, boolean mainPublication,
            int position) {
        // Runs as a TaskScheduler task. A throwable from the delete or the broadcast goes to the
        // default uncaught-exception handler instead of being swallowed.
        TaskScheduler.execute(new TaskScheduler.Task("", 0L,
                        "") {
                    @Override
                    public void runTask() {
                        try {
                            broadcastPublicationDeleted(PublicationActions.this, publicationId,
                                    mainPublication, position);
                        } catch (Throwable e) {
                            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(
                                    Thread.currentThread(), e);
                        }
                    }
                });
    }

    @Override
    public void reportPublication(Long publicationId) {
        TaskScheduler.execute(new TaskScheduler.Task("", 0L,
                        "") {
                    @Override
                    public void runTask() {
                        try {
                            Boolean isReported = publicationService.report(publicationId);
                            // report returns a nullable Boolean. Only an explicit true shows the
                            // reported message; false or null give no feedback.
                            if (isReported != null && isReported) {
                                onMessageError(null, context.getResources().getString(R.string.message_reported));
                            }
                        } catch (Throwable e) {
                            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(
                                    Thread.currentThread(), e);
                        }
                    }
                });
    }

    @Override
    public void toggleNote(Long publicationId, TextView noteView, boolean enabled) {
        TaskScheduler.execute(new TaskScheduler.Task("", 0L,
                        "") {
                    @Override
                    public void runTask() {
                        try {
                            // A false response sets the view to the opposite of enabled and toasts
                            // the server message. A null response sets the opposite state with no
                            // message, and a true response leaves the view untouched. Example:
                            // with enabled true and a count of 5, either failure shows 4 with the
                            // dimmed icon.
                            ApiResponseWithException response = noteService.toggleNote(publicationId);
                            if (response != null) {
                                if (!response.getResponse()) {
                                    setNoteState(noteView, !enabled);
                                    onMessageError(null, response.getMessage());
                                }
                            } else {
                                setNoteState(noteView, !enabled);
                            }
                        } catch (Throwable e) {
                            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(
                                    Thread.currentThread(), e);
                        }
                    }
                });
    }

    @Override
    public void setNoteState(TextView noteView, boolean enabled) {
        // Changes the counter by one and swaps the icon inside a ThreadRunner task. The text must
        // parse as an int, or Integer.parseInt throws NumberFormatException. When enabled, "3"
        // becomes "4" with the accent icon at full alpha 255; when disabled, "3" becomes "2" with
        // the black icon at alpha 100.
        ThreadRunner.runTask("", new Runnable() {
            @Override
            public void run() {
                if (enabled) {
                    noteView.setText(
                            String.valueOf(Integer.parseInt(noteView.getText().toString()) + 1));

                    noteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_note_beamed_accent_24dp, 0, 0, 0);
                    noteView.getCompoundDrawables()[0].setAlpha(255);
                } else {
                    noteView.setText(
                            String.valueOf(Integer.parseInt(noteView.getText().toString()) - 1));

                    noteView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_note_beamed_black_24dp, 0, 0, 0);
                    noteView.getCompoundDrawables()[0].setAlpha(100);
                }
            }
        }, 0L);
    }

    @Override
    public void onMessageError(HttpStatusCodeException apiError, String message) {
        // Shows the message as a long toast through ThreadRunner. apiError is not read, so callers
        // in this class pass null.
        ThreadRunner.runTask("", new Runnable() {
            @Override
            public void run() {
                Toast.makeText(PublicationActions.this.context, message,
                        Toast.LENGTH_LONG).show();
            }
        }, 0L);
    }
}
