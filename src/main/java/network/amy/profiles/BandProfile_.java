/*
 * Subclass of BandProfile that fills its collaborators, binds its views and moves its work between
 * threads. onCreate makes this screen's binder the current ActivityInjector while it creates the
 * helpers and REST clients and runs the parent's onCreate, then restores the previous injector and
 * sets the layout. Every setContentView overload reports the change to the binder. onEvent
 * receives a ViewFinder, reads the views, wires the two click targets and starts initProfile.
 * loadProfileData is queued on TaskScheduler, while bindProfile, onFollowChanged, onMessageError
 * and updateMenuItems each hand the parent's version to ThreadRunner.
 */
package network.amy.profiles;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fleeber.R;
import com.fleeber.api.domain.profiles.band.BandProfileData;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

import network.amy.common.ui_items.BigLoading;
import network.amy.messages.PublicationActions;
import network.amy.util.helpers.ActivityHost;
import network.amy.util.helpers.AnalyticsTracker;
import network.amy.util.helpers.ApplicationComponent;
import network.amy.util.helpers.ProviderHelper;

import org.springframework.web.client.HttpStatusCodeException;
import unnamed.ActivityInjector;
import unnamed.ActivityPresenter;
import unnamed.EventListener;
import unnamed.MediaService;
import unnamed.NotificationConfigHelper;
import unnamed.PluginRegistry;
import unnamed.ProfileRepositoryImpl;
import unnamed.ProfileService;
import unnamed.PublicationApi;
import unnamed.TaskScheduler;
import unnamed.ThreadRunner;
import unnamed.ViewFinder;

/**
 * Wires views and services of the band screen. The band is loaded as a TaskScheduler task and
 * bound on the main thread.
 */
public final class BandProfile_ extends BandProfile implements ViewFinder, EventListener {

    /**
     * Binder owned by this screen; onCreate installs it as the current ActivityInjector, and each
     * setContentView overload passes this activity to it.
     */
    private final ActivityInjector viewBinder = new ActivityInjector();

    @Override
    public <T extends View> T findView(int id) {
        // Lets the activity act as the ViewFinder that onEvent reads; the view comes back as T
        // unchecked, so a wrong type fails at the caller's cast or assignment.
        return findViewById(id);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // setCurrent returns the injector it replaces, kept in previous so it can be put back once
        // construction ends.
        ActivityInjector previous = ActivityInjector.setCurrent(viewBinder);
        presenter = new ActivityPresenter(this);
        ActivityInjector.register(this);
        // Each call of getInstance_ builds a new follow controller, so this screen holds its own.
        followController = ProfileRelationManager_.getInstance_(this, null);
        messageNavigator = PublicationActions.getInstance(this);
        analytics = AnalyticsTracker.create(this, null);
        profileMenuHelper = ApplicationComponent.create(this, null);
        specialAreaNavigator = ProviderHelper.create(this, null);
        headerInterceptor = NotificationConfigHelper.getInstance(this, null);
        userHelper = ActivityHost.getInstance(this);
        profileSource = new ProfileService();
        mediaSource = new MediaService();
        // loadProfileData casts coverSource to ProfileRepositoryImpl.
        coverSource = new ProfileRepositoryImpl();
        publicationApi = new PublicationApi();
        statsSource = new PluginRegistry();
        // Runs after every field above is set, so the parent's onCreate already sees the helpers
        // and clients.
        super.onCreate(bundle);
        // Restores the injector that was current before this screen, so it does not stay pointed
        // at this screen's binder.
        ActivityInjector.setCurrent(previous);
        // Set after the injector is restored; the overridden setContentView then notifies
        // viewBinder.
        setContentView(R.layout.activity_base_profile);
    }

    @Override
    public void onEvent(ViewFinder finder) {
        // Every view is assigned before any listener is attached or initProfile runs, so the
        // profile code finds its fields set.
        collapsingToolbar = (CollapsingToolbarLayout) finder.findView(R.id.collapsingToolbarLayout);
        coordinatorLayout = (CoordinatorLayout) finder.findView(R.id.coordinatorLayout);
        recyclerView = (RecyclerView) finder.findView(R.id.main_content);
        viewPager = (ViewPager) finder.findView(R.id.media_stage_pager);
        dotsIndicator = (WormDotsIndicator) finder.findView(R.id.media_stage_indicator);
        appBarLayout = (AppBarLayout) finder.findView(R.id.appBar);
        headerImage = (SimpleDraweeView) finder.findView(R.id.background_image);
        headerContainer = (LinearLayout) finder.findView(R.id.edit_profile);
        loadingView = (BigLoading) finder.findView(R.id.bigLoading);
        fab = (FloatingActionButton) finder.findView(R.id.main_button);
        View editClick = finder.findView(R.id.edit_profile_click);
        // The layout may lack the button; findView then gives null and no listener is set.
        if (fab != null) {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendMessage();
                }
            });
        }
        if (editClick != null) {
            editClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editOwnProfile();
                }
            });
        }
        // Starts the profile only after all views and listeners are in place.
        initProfile();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The binder is told of the change only after the parent has set the content, so lookups
        // see the new views.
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
    void loadProfileData() {
        // The parent's load runs inside a TaskScheduler task, not on the calling thread.
        TaskScheduler.execute(new TaskScheduler.Task("", 0L, "") {
            @Override
            public void runTask() {
                try {
                    BandProfile_.super.loadProfileData();
                } catch (Throwable e) {
                    // Any Throwable, errors included, goes to the process's default uncaught
                    // exception handler together with the worker thread, instead of ending inside
                    // the task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void bindProfile(final BandProfileData profileData) {
        ThreadRunner.runTask("", new Runnable() {
            @Override
            public void run() {
                // When waitsForHeader, given this very runnable, answers true, the parent's
                // bindProfile is not called from this run.
                if (waitsForHeader(this)) {
                    return;
                }
                // BandProfile_.super reaches the parent's version from inside the anonymous class;
                // a plain call would come back to this override.
                BandProfile_.super.bindProfile(profileData);
            }
        }, 0L);
    }

    @Override
    public void onFollowChanged(final boolean following) {
        // Same hand-off as bindProfile, without the header check; following is final so the
        // runnable can capture it.
        ThreadRunner.runTask("", new Runnable() {
            @Override
            public void run() {
                BandProfile_.super.onFollowChanged(following);
            }
        }, 0L);
    }

    @Override
    public void onMessageError(final HttpStatusCodeException error, final String message) {
        // The error and message are passed unchanged to the parent's handler through ThreadRunner.
        ThreadRunner.runTask("", new Runnable() {
            @Override
            public void run() {
                BandProfile_.super.onMessageError(error, message);
            }
        }, 0L);
    }

    @Override
    public void updateMenuItems(final Menu menu) {
        // The parent updates the menu inside the runnable, so the menu may change after this call
        // returns.
        ThreadRunner.runTask("", new Runnable() {
            @Override
            public void run() {
                BandProfile_.super.updateMenuItems(menu);
            }
        }, 0L);
    }
}
