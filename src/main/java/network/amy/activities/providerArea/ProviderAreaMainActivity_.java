/*
 * Binds ProviderAreaMainActivity to its layout and helpers. onCreate makes this activity's own
 * ActivityInjector current only while super.onCreate runs, sets the presenter and messageHelper,
 * then restores the previous injector and sets the layout. Every setContentView variant tells the
 * injector the content changed. onEvent looks up each view through a ViewFinder, then runs
 * afterViews, empties the action bar title and calls refreshContent, so view lookup must come
 * first.
 */
package network.amy.activities.providerArea;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fleeber.R;
import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;

import network.amy.common.ui_items.BigLoading;
import network.amy.messages.PublicationActions;

import unnamed.ActivityInjector;
import unnamed.ActivityPresenter;
import unnamed.EventListener;
import unnamed.ThreadRunner;
import unnamed.ViewFinder;

public final class ProviderAreaMainActivity_ extends ProviderAreaMainActivity
        implements ViewFinder, EventListener {

    private final ActivityInjector viewPreparer = new ActivityInjector();

    public ProviderAreaMainActivity_() {
        new HashMap<>();
    }

    @Override
    public void refreshContent() {
        // Passes the parent's work to ThreadRunner instead of running it inline.
        ThreadRunner.runTask(
                "", new Runnable() {
                    @Override
                    public void run() {
                        ProviderAreaMainActivity_.super.refreshContent();
                    }
                }, 0L
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setCurrent hands back the injector it replaced, which is restored after super.onCreate
        // so the swap covers only that call.
        ActivityInjector previous = ActivityInjector.setCurrent(viewPreparer);
        presenter = new ActivityPresenter(this);
        ActivityInjector.register(this);
        // Set before super.onCreate so the helper exists for anything that runs inside it.
        messageHelper = PublicationActions.getInstance(this);
        super.onCreate(savedInstanceState);
        ActivityInjector.setCurrent(previous);
        setContentView(R.layout.activity_provider_area_main);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewPreparer.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewPreparer.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewPreparer.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T findView(int id) {
        // Returns T by inference, so the casts in onEvent are what fix each view's type.
        return findViewById(id);
    }

    @Override
    public void onEvent(ViewFinder finder) {
        toolbar = (Toolbar) finder.findView(R.id.toolbar);
        areaTitle = (TextView) finder.findView(R.id.area_title);
        areaImage = (SimpleDraweeView) finder.findView(R.id.area_image);
        tabLayout = (TabLayout) finder.findView(R.id.tabLayout);
        pager = (ViewPager) finder.findView(R.id.pager);
        loading = (BigLoading) finder.findView(R.id.loading);
        afterViews();
        getSupportActionBar().setTitle("");
        refreshContent();
    }
}
