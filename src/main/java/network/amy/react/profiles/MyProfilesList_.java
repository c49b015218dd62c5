/*
 * Subclass of MyProfilesList that adds injection steps around activity creation and content
 * changes. During onCreate its own ActivityInjector is current while the presenter is built, the
 * activity is registered and the inherited onCreate runs; the earlier injector is restored
 * afterwards. Every setContentView overload tells the injector after the content is set, and the
 * EventListener callback onEvent runs initViews and then applies the use_amy_as title.
 */
package network.amy.react.profiles;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.fleeber.R;

import java.util.HashMap;

import unnamed.ThreadRunner;
import unnamed.ViewFinder;
import unnamed.EventListener;
import unnamed.ActivityInjector;
import unnamed.ActivityPresenter;

public final class MyProfilesList_ extends MyProfilesList
    implements ViewFinder, EventListener
{

    private final ActivityInjector injector = new ActivityInjector();

    public MyProfilesList_() {
        new HashMap<>();
    }

    @Override
    public <T extends View> T findView(int id) {
        // Unchecked cast: the caller chooses T, so a mismatched view type only fails with
        // ClassCastException where the result is used.
        return (T) findViewById(id);
    }

    @Override
    public void onEvent(ViewFinder host) {
        initViews();
        // The action bar title is set to use_amy_as only when one exists, after initViews
        // has run.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.use_amy_as);
        }
    }

    @Override
    public void refreshUi() {
        // Runs the inherited refreshUi through ThreadRunner with zero delay instead of
        // calling it directly.
        ThreadRunner.runTask("", new Runnable() {

            @Override
            public void run() {
                MyProfilesList_.super.refreshUi();
            }
        }
        , 0L);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActivityInjector previousInjector = ActivityInjector.setCurrent(injector);
        // presenter is assigned before super.onCreate, so the inherited onCreate already finds it
        // set.
        presenter = new ActivityPresenter(this);
        ActivityInjector.register(this);
        super.onCreate(savedInstanceState);
        ActivityInjector.setCurrent(previousInjector);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after super.setContentView means the injector sees the new views, not the old
        // content.
        injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        super.setContentView(view, layoutParams);
        injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injector.notifyViewChanged(this);
    }

}
