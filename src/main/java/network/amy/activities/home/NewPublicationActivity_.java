/*
 * Creates the presenter, analytics, preferences, media cache, header interceptor and publication
 * client before NewPublicationActivity's onCreate, then sets the layout and registers receivers
 * for "newMedia" and "newPicture". onEvent binds the compose views, hooks the submit row, the
 * media placeholder and the text watcher, and computes the submit state once. sendPublication runs
 * the superclass's sending in a TaskScheduler task, while finishAfterSend, showProcessingDialog
 * and onMessageError pass the superclass's code to ThreadRunner.runTask.
 */
package network.amy.activities.home;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fleeber.R;
import com.fleeber.api.domain.publications.NewPublicationData;

import network.amy.common.ui_items.BigLoading;
import network.amy.common.ui_items.message.TaggingEditText;
import network.amy.util.helpers.AnalyticsTracker;
import network.amy.util.helpers.ApplicationComponent;

import org.springframework.web.client.HttpStatusCodeException;
import unnamed.ActivityInjector;
import unnamed.ActivityPresenter;
import unnamed.AppPreferences;
import unnamed.EventListener;
import unnamed.NetworkErrorHandler;
import unnamed.NotificationConfigHelper;
import unnamed.PublicationApi;
import unnamed.TaskScheduler;
import unnamed.ThreadRunner;
import unnamed.ViewFinder;

/**
 * Wires the compose screen: its beans and the publication client with the sign-in headers, the
 * views and their listeners, the media receivers, the send as a TaskScheduler task and its
 * outcome on the main thread.
 */
public final class NewPublicationActivity_ extends NewPublicationActivity implements ViewFinder, EventListener {

    /**
     * Told of every new content view by the setContentView overrides.
     */
    private final ActivityInjector viewBinder = new ActivityInjector();

    @Override
    public <T extends View> T findView(int id) {
        return findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This injector is current only until super.onCreate returns, when the previous one is put
        // back.
        ActivityInjector previous = ActivityInjector.setCurrent(viewBinder);
        presenter = new ActivityPresenter(this);
        // session and presenter refer to the same object.
        session = presenter;
        ActivityInjector.register(this);
        analyticsTracker = AnalyticsTracker.create(this, null);
        preferences = new AppPreferences(this);
        mediaCache = ApplicationComponent.create(this, null);
        headerInterceptor = NotificationConfigHelper.getInstance(this, null);
        publicationApi = new PublicationApi();
        // The timeouts and the header interceptor are applied to the client, and this activity is
        // registered for its errors, before the superclass's onCreate can use it.
        NetworkErrorHandler.applyDefaultTimeouts(publicationApi.getClient(), headerInterceptor);
        NetworkErrorHandler.handleNetworkError(publicationApi, this, this, false);
        super.onCreate(savedInstanceState);
        ActivityInjector.setCurrent(previous);
        // The layout comes after super.onCreate, so all the fields filled above are in place by
        // the time the views are bound.
        setContentView(R.layout.activity_new_publication);
        // Not exported: only broadcasts from inside the app reach the receivers for new media and
        // new pictures.
        ContextCompat.registerReceiver(this, mediaReceiver, new IntentFilter("newMedia"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, galleryReceiver, new IntentFilter("newPicture"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onEvent(ViewFinder finder) {
        messageInput = (TaggingEditText) finder.findView(R.id.messageInput);
        mediaImage = (ImageView) finder.findView(R.id.mediaImage);
        playButton = (ImageView) finder.findView(R.id.playButton);
        titleText = (TextView) finder.findView(R.id.titleText);
        subtitleText = (TextView) finder.findView(R.id.subtitleText);
        mediaContainer = (FrameLayout) finder.findView(R.id.mediaContainer);
        placeholderView = finder.findView(R.id.placeholderView);
        thumbnailView = (SimpleDraweeView) finder.findView(R.id.thumbnailView);
        linkThumbnail = (SimpleDraweeView) finder.findView(R.id.linkThumbnail);
        loadingView = (BigLoading) finder.findView(R.id.loadingView);
        // These casts throw ClassCastException if the layout gives these ids other view types;
        // placeholderView is kept as a plain View.
        submitLayout = (LinearLayout) finder.findView(R.id.submitLayout);
        // Tapping the submit row starts the send through submit.
        submitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
        // Tapping the empty media area opens the chooser for a media source.
        placeholderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMediaSourceChooser();
            }
        });
        // Each text change goes to a PublicationTextWatcher built with this activity.
        messageInput.addTextChangedListener(new PublicationTextWatcher(this));
        // Sets the submit state for the initial, untouched input, before any text change arrives.
        refreshSubmitState();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewBinder.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewBinder.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewBinder.notifyViewChanged(this);
    }

    @Override
    void sendPublication(final NewPublicationData publicationData) {
        TaskScheduler.execute(new TaskScheduler.Task("", 0L, "") {
            @Override
            public void runTask() {
                try {
                    // Any Throwable from the superclass's sending goes to the default uncaught
                    // exception handler instead of being dropped with the task.
                    NewPublicationActivity_.super.sendPublication(publicationData);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void finishAfterSend(final Long publicationId) {
        ThreadRunner.runTask("", new Runnable() {
            @Override
            public void run() {
                // The superclass's ending of the screen, with the new publication's id, runs
                // through ThreadRunner.
                NewPublicationActivity_.super.finishAfterSend(publicationId);
            }
        }, 0L);
    }

    @Override
    void showProcessingDialog() {
        ThreadRunner.runTask("", new Runnable() {
            @Override
            public void run() {
                // As with finishAfterSend, the superclass's dialog code is handed to ThreadRunner
                // with no delay.
                NewPublicationActivity_.super.showProcessingDialog();
            }
        }, 0L);
    }

    @Override
    public void onMessageError(final HttpStatusCodeException cause, final String errorMessage) {
        ThreadRunner.runTask("", new Runnable() {
            @Override
            public void run() {
                // Error handling for the publication client also goes through ThreadRunner before
                // reaching the superclass.
                NewPublicationActivity_.super.onMessageError(cause, errorMessage);
            }
        }, 0L);
    }
}
