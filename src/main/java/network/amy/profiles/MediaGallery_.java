/*
 * Subclass of MediaGallery that sets its collaborators, binds its two views and moves its work
 * between threads. onCreate makes this screen's binder the current ActivityInjector while it
 * builds the presenter, header helper and repository and runs the parent's onCreate. It then
 * restores the previous injector and sets the gallery layout. onEvent takes the list and progress
 * bar from a ViewFinder and calls initialize. loadMedia runs the parent's load as a TaskScheduler
 * task, and showMedia and onMessageError pass the parent's versions to ThreadRunner.
 */
package network.amy.profiles;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.fleeber.R;
import com.fleeber.api.domain.media.MediaData;

import java.util.List;

import org.springframework.web.client.HttpStatusCodeException;
import unnamed.ActivityInjector;
import unnamed.ActivityPresenter;
import unnamed.EventListener;
import unnamed.NotificationConfigHelper;
import unnamed.ProfileRepositoryImpl;
import unnamed.TaskScheduler;
import unnamed.ThreadRunner;
import unnamed.ViewFinder;

/**
 * Wires the media gallery: the profile repository with the sign-in headers, the views, the load
 * as a TaskScheduler task and the grid's update on the main thread.
 */
public final class MediaGallery_ extends MediaGallery implements ViewFinder, EventListener {

    /**
     * Owned by this screen; each setContentView overload reports content changes to it.
     */
    private final ActivityInjector viewBinder = new ActivityInjector();

    @Override
    public <T extends View> T findView(int id) {
        return findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The injector current before this screen is kept so it can be restored after
        // super.onCreate.
        ActivityInjector previous = ActivityInjector.setCurrent(viewBinder);
        presenter = new ActivityPresenter(this);
        ActivityInjector.register(this);
        headerInterceptor = NotificationConfigHelper.getInstance(this, null);
        repository = new ProfileRepositoryImpl();
        // Called after repository and headerInterceptor are set, so the parent's onCreate sees
        // them.
        super.onCreate(savedInstanceState);
        ActivityInjector.setCurrent(previous);
        setContentView(R.layout.activity_media_gallery);
    }

    @Override
    public void onEvent(ViewFinder finder) {
        recyclerView = (RecyclerView) finder.findView(R.id.recyclerView);
        progressBar = (ProgressBar) finder.findView(R.id.progressBar);
        // initialize runs only once both view fields are filled.
        initialize();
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
    void loadMedia() {
        TaskScheduler.execute(new TaskScheduler.Task("", 0L, "") {
            @Override
            public void runTask() {
                try {
                    MediaGallery_.super.loadMedia();
                } catch (Throwable e) {
                    // Failures of the load, errors included, go to the default uncaught exception
                    // handler rather than being lost in the task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void showMedia(final List<MediaData> mediaData) {
        ThreadRunner.runTask("", new Runnable() {
            @Override
            public void run() {
                // mediaData is final so the runnable can carry the same list to the parent's
                // showMedia.
                MediaGallery_.super.showMedia(mediaData);
            }
        }, 0L);
    }

    @Override
    public void onMessageError(final HttpStatusCodeException error, final String message) {
        ThreadRunner.runTask("", new Runnable() {
            @Override
            public void run() {
                MediaGallery_.super.onMessageError(error, message);
            }
        }, 0L);
    }
}
