/*
 * Swaps in its own ActivityInjector while HomeActivity.onCreate runs, then sets the home layout;
 * each setContentView override notifies the injector. onEvent fills the view fields that
 * HomeActivity reads, gives three drawer entries click handlers and calls initViews.
 */
package network.amy.activities.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.fleeber.R;

import network.amy.activities.premium.GoPremiumActivity;
import network.amy.react.profiles.MyProfilesList_;
import network.amy.react.settings.SettingsActivity_;

import unnamed.ActivityInjector;
import unnamed.ActivityPresenter;
import unnamed.EventListener;
import unnamed.ViewFinder;

/**
 * Sets the home layout, binds its views each time content is set, and wires the drawer's entries.
 */
public final class HomeActivity_ extends HomeActivity implements ViewFinder, EventListener {
    private final ActivityInjector injector = new ActivityInjector();

    @Override
    public <T extends View> T findView(int id) {
        return findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous injector is restored after super.onCreate, so this one is current only
        // while the superclass sets up.
        ActivityInjector previous = ActivityInjector.setCurrent(this.injector);
        this.presenter = new ActivityPresenter(this);
        ActivityInjector.register(this);
        super.onCreate(savedInstanceState);
        ActivityInjector.setCurrent(previous);
        // The layout is set after super.onCreate, so HomeActivity has already picked currentTab,
        // for example the search tab for a search link, before initViews selects it.
        setContentView(R.layout.activity_home);
    }

    @Override
    public void onEvent(ViewFinder viewFinder) {
        this.drawerLayout = (DrawerLayout) viewFinder.findView(R.id.drawerLayout);
        this.toolbar = (Toolbar) viewFinder.findView(R.id.toolbar);
        this.tabBar = (LinearLayout) viewFinder.findView(R.id.tabs);
        // All four fields must be set before initViews, which builds the drawer toggle and the
        // tabs from them.
        this.profileNameView = (TextView) viewFinder.findView(R.id.profileName);
        // The drawer's entries open the settings, the profiles the app can be used as and the
        // premium page.
        opensOnClick(viewFinder.findView(R.id.settings), SettingsActivity_.class);
        opensOnClick(viewFinder.findView(R.id.myProfiles), MyProfilesList_.class);
        opensOnClick(viewFinder.findView(R.id.goPremium), GoPremiumActivity.class);
        // initViews also adds the feed and notifications fragments and selects currentTab.
        initViews();
    }

    private void opensOnClick(View entry, final Class<?> screen) {
        // An entry missing from the layout gets no handler instead of failing.
        if (entry != null) {
            entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each click sends a plain Intent, with no extras, to the target screen.
                    HomeActivity_.this.startActivity(new Intent(HomeActivity_.this, screen));
                }
            });
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        this.injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.injector.notifyViewChanged(this);
    }
}
