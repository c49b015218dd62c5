/*
 * Concrete CommonProviderProfile that wires its dependencies, binds views and routes work onto
 * threads. onCreate installs bindHelper as the current ActivityInjector, creates each service and
 * helper, runs the parent onCreate, restores the previous injector and sets the base profile
 * layout. Each setContentView overload notifies bindHelper. onEvent looks the views up through a
 * ViewFinder, wires the fab and edit-profile clicks, then runs initViews and initProfile.
 * fetchProfile runs as a TaskScheduler task, while loading, refresh, errors, menu creation and
 * profile display go through ThreadRunner.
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
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

import java.util.HashMap;

import network.amy.common.ui_items.BigLoading;
import network.amy.messages.PublicationActions;
import com.fleeber.api.domain.profiles.CommonProviderProfileData;
import network.amy.util.helpers.ActivityHost;
import network.amy.util.helpers.AnalyticsTracker;
import network.amy.util.helpers.ApplicationComponent;
import network.amy.util.helpers.ProviderHelper;

import unnamed.ActivityInjector;
import org.springframework.web.client.HttpStatusCodeException;
import unnamed.EventListener;
import unnamed.MediaService;
import unnamed.NotificationConfigHelper;
import unnamed.PluginRegistry;
import unnamed.ProfileRepositoryImpl;
import unnamed.ProfileService;
import unnamed.PublicationApi;
import unnamed.TaskScheduler;
import unnamed.ThreadRunner;
import unnamed.ActivityPresenter;
import unnamed.ViewFinder;

public final class CommonProviderProfile_ extends CommonProviderProfile
        implements ViewFinder, EventListener {
    /**
     * Injector owned by this activity. It is current only during onCreate and is told about each
     * content view change.
     */
    private final ActivityInjector bindHelper = new ActivityInjector();

    public CommonProviderProfile_() {
        new HashMap<>();
    }

    /**
     * Casts without a check. Asking for the wrong view type fails with ClassCastException where
     * the result is assigned.
     */
    @Override
    public <T extends View> T findView(int v) {
        return (T) this.findViewById(v);
    }

    /**
     * Hands the super call to ThreadRunner with zero delay instead of running it inline, like the
     * other ThreadRunner overrides below.
     */
    @Override
    public void setLoading(final boolean loading) {
        ThreadRunner.runTask("", new Runnable() {
            @Override
            public void run() {
                CommonProviderProfile_.super.setLoading(loading);
            }
        }, 0L);
    }

    @Override
    public void onEvent(ViewFinder finder) {
        // All views are looked up before initViews and initProfile run, so both see the fields
        // already assigned. An id missing from the layout leaves its field null.
        this.collapsingToolbar = (CollapsingToolbarLayout) finder.findView(R.id.collapsingToolbarLayout);
        this.coordinatorLayout = (CoordinatorLayout) finder.findView(R.id.coordinatorLayout);
        this.recyclerView = (RecyclerView) finder.findView(R.id.main_content);
        this.viewPager = (ViewPager) finder.findView(R.id.media_stage_pager);
        this.dotsIndicator = (WormDotsIndicator) finder.findView(R.id.media_stage_indicator);
        this.appBarLayout = (AppBarLayout) finder.findView(R.id.appBar);
        this.headerImage = (SimpleDraweeView) finder.findView(R.id.background_image);
        this.headerContainer = (LinearLayout) finder.findView(R.id.edit_profile);
        this.loadingView = (BigLoading) finder.findView(R.id.bigLoading);
        this.fab = (FloatingActionButton) finder.findView(R.id.main_button);
        View view = finder.findView(R.id.edit_profile_click);
        // The fab and the edit-profile view are optional; a missing view just gets no click
        // handler.
        if (this.fab != null) {
            this.fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonProviderProfile_.this.sendMessage();
                }
            });
        }
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonProviderProfile_.this.editOwnProfile();
                }
            });
        }
        this.initViews();
        this.initProfile();
    }

    @Override
    public void refreshContent() {
        ThreadRunner.runTask("", new Runnable() {
            @Override
            public void run() {
                CommonProviderProfile_.super.refreshContent();
            }
        }, 0L);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Dependencies are created while bindHelper is current and before super.onCreate, so the
        // parent sees them all set. The previous injector is restored before the layout is set.
        ActivityInjector previous = ActivityInjector.setCurrent(this.bindHelper);
        this.presenter = new ActivityPresenter(this);
        ActivityInjector.register(this);
        this.followController = ProfileRelationManager_.getInstance_(this, null);
        this.messageNavigator = PublicationActions.getInstance(this);
        this.analytics = AnalyticsTracker.create(this, null);
        this.profileMenuHelper = ApplicationComponent.create(this, null);
        this.specialAreaNavigator = ProviderHelper.create(this, null);
        this.headerInterceptor = NotificationConfigHelper.getInstance(this, null);
        this.userHelper = ActivityHost.getInstance(this);
        this.profileSource = new ProfileService();
        this.mediaSource = new MediaService();
        this.coverSource = new ProfileRepositoryImpl();
        this.publicationApi = new PublicationApi();
        this.statsSource = new PluginRegistry();
        super.onCreate(bundle);
        ActivityInjector.setCurrent(previous);
        // The layout is set last, and the overridden setContentView then notifies bindHelper with
        // this activity as the view finder.
        this.setContentView(R.layout.activity_base_profile);
    }

    @Override
    public void onMessageError(final HttpStatusCodeException apiError, final String message) {
        ThreadRunner.runTask("", new Runnable() {
            @Override
            public void run() {
                CommonProviderProfile_.super.onMessageError(apiError, message);
            }
        }, 0L);
    }

    @Override
    public void createOptionsMenu(final Menu menu) {
        ThreadRunner.runTask("", new Runnable() {
            @Override
            public void run() {
                CommonProviderProfile_.super.createOptionsMenu(menu);
            }
        }, 0L);
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        // Each overload notifies bindHelper only after the parent has set the view, so lookups see
        // the new layout.
        this.bindHelper.notifyViewChanged(this);
    }

    @Override
    void fetchProfile() {
        // Runs the parent fetch as a TaskScheduler task. A throwable goes to the default
        // uncaught-exception handler rather than being dropped.
        TaskScheduler.execute(new TaskScheduler.Task("", 0L,
                "") {
            @Override
            public void runTask() {
                try {
                    CommonProviderProfile_.super.fetchProfile();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(
                            Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void showProfileData(final CommonProviderProfileData profile) {
        ThreadRunner.runTask("", new Runnable() {
            @Override
            public void run() {
                // When waitsForHeader reports true for this runnable, this call does not show the
                // data.
                if (waitsForHeader(this)) {
                    return;
                }
                CommonProviderProfile_.super.showProfileData(profile);
            }
        }, 0L);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.bindHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.bindHelper.notifyViewChanged(this);
    }
}
