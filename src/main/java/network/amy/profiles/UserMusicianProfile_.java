/*
 * Wiring subclass that builds the screen's collaborators, binds views and moves work between
 * threads. onCreate makes this activity's ActivityInjector current, creates the presenter,
 * controller, helpers and service clients, and calls the base onCreate. It then restores the
 * previous injector and sets the layout. Every setContentView variant notifies the binder, and
 * onEvent binds views and click handlers from a ViewFinder before running initViews and
 * initProfile. loadProfile runs the base load through TaskScheduler, while the UI-facing overrides
 * post their base call through ThreadRunner with no delay.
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
import com.fleeber.api.domain.profiles.UserMusicianProfileData;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

import java.util.HashMap;

import network.amy.common.ui_items.BigLoading;
import network.amy.messages.PublicationActions;
import network.amy.util.helpers.ActivityHost;
import network.amy.util.helpers.AnalyticsTracker;
import network.amy.util.helpers.ApplicationComponent;
import network.amy.util.helpers.ProviderHelper;

import unnamed.ActivityInjector;
import unnamed.ActivityPresenter;
import org.springframework.web.client.HttpStatusCodeException;
import unnamed.MediaService;
import unnamed.NotificationConfigHelper;
import unnamed.EventListener;
import unnamed.MusicianProfileService;
import unnamed.PluginRegistry;
import unnamed.ProfileService;
import unnamed.PublicationApi;
import unnamed.TaskScheduler;
import unnamed.ThreadRunner;
import unnamed.ViewFinder;

public final class UserMusicianProfile_ extends UserMusicianProfile
    implements ViewFinder, EventListener
{

    /**
     * Per-activity binder; it is made current during onCreate and told of every content view
     * change.
     */
    private final ActivityInjector viewBinder = new ActivityInjector();

    public UserMusicianProfile_() {
        new HashMap<>();
    }

    @Override
    public <T extends View> T findView(int id)
    {
        return findViewById(id);
    }

    @Override
    public void onFollowChanged(final boolean following)
    {
        ThreadRunner.runTask("", new Runnable() {
            @Override
            public void run() {
                UserMusicianProfile_.super.onFollowChanged(following);
            }
        }
        , 0L);
    }

    @Override
    public void onEvent(ViewFinder viewfinder)
    {
        // Lookups can return null for views missing from the layout, and only fab and the edit
        // click view are checked for null before use.
        collapsingToolbar = (CollapsingToolbarLayout)viewfinder.findView(R.id.collapsingToolbarLayout);
        coordinatorLayout = (CoordinatorLayout)viewfinder.findView(R.id.coordinatorLayout);
        recyclerView = (RecyclerView)viewfinder.findView(R.id.main_content);
        viewPager = (ViewPager)viewfinder.findView(R.id.media_stage_pager);
        dotsIndicator = (WormDotsIndicator)viewfinder.findView(R.id.media_stage_indicator);
        appBarLayout = (AppBarLayout)viewfinder.findView(R.id.appBar);
        headerImage = (SimpleDraweeView)viewfinder.findView(R.id.background_image);
        headerContainer = (LinearLayout)viewfinder.findView(R.id.edit_profile);
        loadingView = (BigLoading)viewfinder.findView(R.id.bigLoading);
        fab = (FloatingActionButton)viewfinder.findView(R.id.main_button);
        View view = viewfinder.findView(R.id.edit_profile_click);
        if (fab != null) {
            fab.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    sendMessage();
                }
            });
        }
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    editOwnProfile();
                }
            });
        }
        // initViews and initProfile run only after every field above has been assigned.
        initViews();
        initProfile();
    }

    @Override
    public void refreshData()
    {
        ThreadRunner.runTask("",
        new Runnable() {
            @Override
            public void run() {
                UserMusicianProfile_.super.refreshData();
            }
        }
                , 0L);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Saves the injector that was current and makes this activity's binder current until the
        // base onCreate has returned; every collaborator is assigned before that call.
        ActivityInjector activityInjector = ActivityInjector.setCurrent(viewBinder);
        presenter = new ActivityPresenter(this);
        ActivityInjector.register(this);
        followController = ProfileRelationManager_.getInstance_(this, null);
        messageNavigator = PublicationActions.getInstance(this);
        analytics = AnalyticsTracker.create(this, null);
        profileMenuHelper = ApplicationComponent.create(this, null);
        specialAreaNavigator = ProviderHelper.create(this, null);
        headerInterceptor = NotificationConfigHelper.getInstance(this, null);
        userHelper = ActivityHost.getInstance(this);
        profileSource = new ProfileService();
        mediaSource = new MediaService();
        coverSource = new MusicianProfileService();
        publicationApi = new PublicationApi();
        statsSource = new PluginRegistry();
        super.onCreate(bundle);
        // Restores the injector saved at the start of onCreate.
        ActivityInjector.setCurrent(activityInjector);
        // Comes last and, through the override below, notifies viewBinder of the new layout.
        setContentView(R.layout.activity_base_profile);
    }

    @Override
    public void onMessageError(final HttpStatusCodeException error, final String message)
    {
        ThreadRunner.runTask("", new Runnable() {
            @Override
            public void run() {
                UserMusicianProfile_.super.onMessageError(error, message);
            }
        }, 0L);
    }

    @Override
    public void updateMenuItems(final Menu menu)
    {
        ThreadRunner.runTask("", new Runnable() {
            @Override
            public void run() {
                UserMusicianProfile_.super.updateMenuItems(menu);
            }
        }, 0L);
    }

    @Override
    public void setContentView(int layoutResID)
    {
        // Each setContentView variant notifies viewBinder after the base layout is set, so
        // bindings follow the current content.
        super.setContentView(layoutResID);
        viewBinder.notifyViewChanged(this);
    }

    @Override
    void loadProfile()
    {
        TaskScheduler.execute(new TaskScheduler.Task("", 0L, "") {
            @Override
            public void runTask() {
                try {
                    UserMusicianProfile_.super.loadProfile();
                    return;
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void showProfile(final UserMusicianProfileData profile)
    {
        ThreadRunner.runTask("", new Runnable() {
            @Override
            public void run() {
                if (waitsForHeader(this)) {
                    return;
                }
                UserMusicianProfile_.super.showProfile(profile);
            }
        }, 0L);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutparams)
    {
        super.setContentView(view, layoutparams);
        viewBinder.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        viewBinder.notifyViewChanged(this);
    }

}
