/*
 * Subclass of ArtistMembers that wraps its lifecycle with injection steps. onCreate makes this
 * instance's ActivityInjector current, builds the presenter and registers the activity before the
 * inherited onCreate runs, then restores whichever injector was current before. Each
 * setContentView overload reports the new content to the injector once the view is in place, and
 * onEvent, the EventListener callback, runs initViews.
 */
package network.amy.react.profiles;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

import unnamed.ThreadRunner;
import unnamed.ViewFinder;
import unnamed.EventListener;
import unnamed.ActivityInjector;
import unnamed.ActivityPresenter;

public final class ArtistMembers_ extends ArtistMembers
    implements ViewFinder, EventListener
{

    private final ActivityInjector injector = new ActivityInjector();

    public ArtistMembers_() {
        new HashMap<>();
    }

    @Override
    public <T extends View> T findView(int id) {
        // Unchecked cast: asking for the wrong view type fails with ClassCastException at the
        // caller, not here.
        return (T) findViewById(id);
    }

    @Override
    public void onEvent(ViewFinder host) {
        initViews();
    }

    @Override
    public void refreshUi() {
        // Runs the inherited refreshUi through ThreadRunner with zero delay instead of
        // calling it directly.
        ThreadRunner.runTask("", new Runnable() {

            @Override
            public void run() {
                ArtistMembers_.super.refreshUi();
            }
        }
        , 0L);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setCurrent returns the injector it replaces, which is put back after super.onCreate so
        // an outer injector is current again once this setup ends.
        ActivityInjector previousInjector = ActivityInjector.setCurrent(injector);
        presenter = new ActivityPresenter(this);
        ActivityInjector.register(this);
        super.onCreate(savedInstanceState);
        ActivityInjector.setCurrent(previousInjector);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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
