/*
 * Sets up the publication screen's dependencies and threading. onCreate creates the presenter, the
 * helpers and the note and publication REST clients while its injector is current, runs
 * super.onCreate and then sets the layout. Every setContentView variant notifies the injector,
 * whose call into onEvent binds the views, wires the picture button and calls setupViews. Loading,
 * noting and posting run the superclass bodies as TaskScheduler tasks, while showing the group,
 * the send result and errors are posted through ThreadRunner.
 */
package network.amy.messages;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fleeber.R;
import com.fleeber.api.domain.publications.MessageGroupData;
import com.fleeber.api.domain.publications.NewPublicationData;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import network.amy.common.ui_items.BigLoading;
import network.amy.common.ui_items.message.TaggingEditText;
import network.amy.util.helpers.AnalyticsTracker;
import network.amy.util.helpers.ApplicationComponent;

import org.springframework.web.client.HttpStatusCodeException;
import unnamed.ActivityInjector;
import unnamed.ActivityPresenter;
import unnamed.EventListener;
import unnamed.NoteApi;
import unnamed.NotificationConfigHelper;
import unnamed.PublicationApi;
import unnamed.TaskScheduler;
import unnamed.ThreadRunner;
import unnamed.ViewFinder;

/**
 * Wires the publication screen: its beans and REST clients with the sign-in headers, the views,
 * the loads, notes and posts as TaskScheduler tasks and their results on the main thread.
 */
public final class PublicationActivity_ extends PublicationActivity implements ViewFinder, EventListener {

    private final ActivityInjector viewBinder = new ActivityInjector();

    @Override
    public <T extends View> T findView(int id) {
        return findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActivityInjector previous = ActivityInjector.setCurrent(viewBinder);
        presenter = new ActivityPresenter(this);
        // Both fields hold the same presenter object.
        userSession = presenter;
        ActivityInjector.register(this);
        fileHelper = ApplicationComponent.create(this, null);
        linker = PublicationActions.getInstance(this);
        headerInterceptor = NotificationConfigHelper.getInstance(this, null);
        analytics = AnalyticsTracker.create(this, null);
        noteService = new NoteApi();
        publicationService = new PublicationApi();
        // All injected fields are set before super.onCreate, and setContentView comes after it, so
        // setupViews, reached through onEvent, runs only after the superclass has been created.
        super.onCreate(savedInstanceState);
        ActivityInjector.setCurrent(previous);
        setContentView(R.layout.activity_publication);
    }

    @Override
    public void onEvent(ViewFinder finder) {
        messagesList = (RecyclerView) finder.findView(R.id.messagesList);
        sendProgress = (ProgressBar) finder.findView(R.id.sendProgress);
        attachmentContainer = (FrameLayout) finder.findView(R.id.attachmentContainer);
        messageInput = (TaggingEditText) finder.findView(R.id.messageInput);
        attachmentPreview = (ImageView) finder.findView(R.id.attachmentPreview);
        revealView = finder.findView(R.id.revealView);
        rootView = finder.findView(R.id.view_container);
        fragmentContainer = finder.findView(R.id.fragmentContainer);
        sendButton = (FloatingActionButton) finder.findView(R.id.sendButton);
        loadingIndicator = (BigLoading) finder.findView(R.id.loadingIndicator);
        finder.findView(R.id.addPicture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickPicture();
            }
        });
        setupViews();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each content-view overload notifies the binder, so the views are bound whichever one is
        // used; calling any of them again rebinds the fields and runs setupViews again.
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
    public void reloadPublication(final boolean fromSend) {
        TaskScheduler.execute(new TaskScheduler.Task("", 0L, "") {
            @Override
            public void runTask() {
                // Runs inside a TaskScheduler task. Any Throwable is handed to the default
                // uncaught-exception handler, so a failure reaches the same handler as an uncaught
                // exception on this thread.
                try {
                    PublicationActivity_.super.reloadPublication(fromSend);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void updateNoteState(final Long publicationId, final TextView countText, final TextView actionLabel,
                                final ImageView actionIcon, final boolean noted, final boolean updateServer) {
        TaskScheduler.execute(new TaskScheduler.Task("", 0L, "") {
            @Override
            public void runTask() {
                try {
                    // The superclass body gets these views inside the task; updateNoteButton below
                    // is the overridden path that moves a button update to the main thread.
                    PublicationActivity_.super.updateNoteState(publicationId, countText, actionLabel, actionIcon, noted, updateServer);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void uploadPublication(final NewPublicationData posting) {
        TaskScheduler.execute(new TaskScheduler.Task("", 0L, "") {
            @Override
            public void runTask() {
                try {
                    // The upload runs inside a TaskScheduler task, and its failures take the same
                    // uncaught-handler route.
                    PublicationActivity_.super.uploadPublication(posting);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void showGroup(final MessageGroupData group, final boolean refresh) {
        ThreadRunner.runTask("", new Runnable() {
            @Override
            public void run() {
                // Always passed through ThreadRunner, even when already on the main thread, unlike
                // updateNoteButton.
                PublicationActivity_.super.showGroup(group, refresh);
            }
        }, 0L);
    }

    @Override
    protected void onSendFinished(final Long response, final boolean published) {
        ThreadRunner.runTask("", new Runnable() {
            @Override
            public void run() {
                PublicationActivity_.super.onSendFinished(response, published);
            }
        }, 0L);
    }

    @Override
    public void updateNoteButton(final TextView countText, final TextView actionLabel, final ImageView actionIcon, final boolean noted) {
        // On the main looper the update runs at once; from any other thread it is posted to the
        // main thread instead.
        if (android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
            super.updateNoteButton(countText, actionLabel, actionIcon, noted);
            return;
        }
        ThreadRunner.runTask("", new Runnable() {
            @Override
            public void run() {
                PublicationActivity_.super.updateNoteButton(countText, actionLabel, actionIcon, noted);
            }
        }, 0L);
    }

    @Override
    public void onMessageError(final HttpStatusCodeException error, final String message) {
        ThreadRunner.runTask("", new Runnable() {
            @Override
            public void run() {
                // The superclass handler is always run through ThreadRunner, whatever thread
                // reports the error.
                PublicationActivity_.super.onMessageError(error, message);
            }
        }, 0L);
    }
}
