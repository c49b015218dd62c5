package network.amy.activities.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.fleeber.R;

import network.amy.AmyApplication;
import network.amy.fragments.FeedFragment;
import network.amy.fragments.SearchFragment_;
import network.amy.react.BaseReactableActivity;
import network.amy.search.SearchResultsMapListFragment;
import network.amy.util.helpers.AppLocationHelper;

import unnamed.NotificationsListComponent;

/**
 * The screen after login: a row of tabs under the toolbar and a drawer with the active profile.
 * The "changeHomeTab" broadcast switches the tab, "closeDrawers" closes the drawer. The feed
 * tab shows the feed, the notifications tab the React notifications list.
 */
public class HomeActivity extends BaseReactableActivity {

    // Tab positions, as the "tab" extra of changeHomeTab carries them.
    public static final int FEED_TAB = 0;
    public static final int SEARCH_TAB = 1;
    public static final int NOTIFICATIONS_TAB = 2;

    /**
     * Titles of the tabs, in tab order.
     */
    private static final int[] TAB_TITLES = {R.string.feed, R.string.search, R.string.notifications};

    DrawerLayout drawerLayout;

    Toolbar toolbar;

    LinearLayout tabBar;

    TextView profileNameView;

    int currentTab = FEED_TAB;

    private final BroadcastReceiver tabReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            selectTab(intent.getIntExtra("tab", currentTab));
        }
    };

    private final BroadcastReceiver profileReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            profileNameView.setText(presenter.profileName().get());
        }
    };

    private final BroadcastReceiver drawerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            closeDrawers();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isSearchLink()) {
            currentTab = SEARCH_TAB;
        }
        ContextCompat.registerReceiver(this, tabReceiver, new IntentFilter("changeHomeTab"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, drawerReceiver, new IntentFilter("closeDrawers"), ContextCompat.RECEIVER_NOT_EXPORTED);
        // The drawer shows the active profile again after a switch.
        ContextCompat.registerReceiver(this, profileReceiver, new IntentFilter("profileInfoChanged"), ContextCompat.RECEIVER_NOT_EXPORTED);
        // The device's place, with its country and currency, unless the place was set by hand;
        // without the permission it is asked for.
        if (!presenter.manualLocation().get()) {
            AppLocationHelper.getInstance(this).start(true, this);
        }
    }

    /**
     * A search link serves a visitor too: what needs a login on its results asks for it.
     */
    @Override
    protected boolean requiresLogin() {
        return !isSearchLink();
    }

    /**
     * Whether Home was opened by a search link (…/search/q), which opens on the search tab.
     */
    private boolean isSearchLink() {
        return getIntent().getDataString() != null && getIntent().getDataString().contains("/search/");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppLocationHelper.getInstance(this).onPermissionsResult(requestCode, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AmyApplication application = (AmyApplication) getApplication();
        if (application.openNotificationsTab) {
            application.openNotificationsTab = false;
            selectTab(NOTIFICATIONS_TAB);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(tabReceiver);
        unregisterReceiver(drawerReceiver);
        unregisterReceiver(profileReceiver);
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        // The toolbar's navigation button opens the drawer.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        profileNameView.setText(presenter.profileName().get());

        LayoutInflater inflater = getLayoutInflater();
        for (int i = 0; i < TAB_TITLES.length; i++) {
            final int index = i;
            TextView tab = (TextView) inflater.inflate(R.layout.home_tab, tabBar, false);
            tab.setText(TAB_TITLES[i]);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectTab(index);
                }
            });
            tabBar.addView(tab);
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.feedTab, new FeedFragment()).commitNow();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.notificationsTab, new NotificationsListComponent()).commitNow();
        selectTab(currentTab);
    }

    /**
     * Shows the tab at the index. An index with no tab is ignored.
     */
    public void selectTab(int index) {
        if (tabBar == null || index < 0 || index >= tabBar.getChildCount()) {
            return;
        }
        currentTab = index;
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            tabBar.getChildAt(i).setSelected(i == index);
        }
        findViewById(R.id.feedTab).setVisibility(index == FEED_TAB ? View.VISIBLE : View.GONE);
        findViewById(R.id.notificationsTab).setVisibility(index == NOTIFICATIONS_TAB ? View.VISIBLE : View.GONE);
        findViewById(R.id.searchTab).setVisibility(index == SEARCH_TAB ? View.VISIBLE : View.GONE);
        if (index == SEARCH_TAB && getSupportFragmentManager().findFragmentByTag("searchFragment") == null) {
            // The search tab's fragment is added the first time the tab is shown.
            getSupportFragmentManager().beginTransaction().add(R.id.searchTab, new SearchFragment_(), "searchFragment").commit();
        }
        // The search's results hear the tab change: on the search tab, its suggestions show again.
        SearchResultsMapListFragment results = (SearchResultsMapListFragment) getSupportFragmentManager().findFragmentByTag("resultsFragment");
        if (results != null) {
            results.onTabSelected(index);
        }
    }

    /**
     * Closes the drawer at once: the broadcast comes with another screen opening over this one.
     */
    public void closeDrawers() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START, false);
        }
    }
}
