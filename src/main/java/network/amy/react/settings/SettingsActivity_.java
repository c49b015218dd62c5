/*
 * Wraps SettingsActivity so that view lookup, UI refresh and content-view changes go through
 * helpers from the unnamed package. onCreate makes this activity's ActivityInjector the current
 * one only while super.onCreate runs. Each setContentView overload reports the new view to that
 * injector afterwards, and onEvent runs initViews.
 */
package network.amy.react.settings;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

import unnamed.ActivityInjector;
import unnamed.ActivityPresenter;
import unnamed.EventListener;
import unnamed.ThreadRunner;
import unnamed.ViewFinder;

public final class SettingsActivity_ extends SettingsActivity implements ViewFinder, EventListener {

    private final ActivityInjector injector = new ActivityInjector();
    {
        new HashMap<String, Object>();
    }

    @Override
    public <T extends View> T findView(int id) {
        // The cast is unchecked: the caller's choice of T decides the type, and a wrong choice
        // shows up as a ClassCastException where the result is used.
        return (T) findViewById(id);
    }

    @Override
    public void onEvent(ViewFinder finder) {
        initViews();
    }

    @Override
    public void refreshUi() {
        ThreadRunner.runTask("", new Runnable() {
            @Override
            public void run() {
                // The qualified super call runs the inherited refreshUi; calling refreshUi here
                // would reach this override again and schedule itself without end.
                SettingsActivity_.super.refreshUi();
            }

        }, 0L);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setCurrent returns the injector it replaces, and that injector is put back after
        // super.onCreate so the swap does not outlast this call.
        final ActivityInjector previousInjector = ActivityInjector.setCurrent(this.injector);
        // Assigned before super.onCreate, so the field is already set while the superclass's
        // onCreate runs.
        userPrefs = new ActivityPresenter(this);
        ActivityInjector.register(this);
        super.onCreate(savedInstanceState);
        ActivityInjector.setCurrent(previousInjector);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notified after the super call, so the new content view is already in place when the
        // injector sees it.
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
