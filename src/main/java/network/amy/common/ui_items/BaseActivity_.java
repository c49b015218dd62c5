/*
 * Hooks BaseActivity into the injector. onCreate makes this activity's injector current, creates
 * the ActivityPresenter and registers the activity before super.onCreate, then restores the
 * previous injector. Each setContentView overload notifies the injector after the layout is set,
 * and onEvent responds by running initViews. refreshUi passes the base refresh through
 * ThreadRunner instead of running it directly.
 */
package network.amy.common.ui_items;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import unnamed.ActivityInjector;
import unnamed.ActivityPresenter;
import unnamed.EventListener;
import unnamed.ThreadRunner;
import unnamed.ViewFinder;

public final class BaseActivity_ extends BaseActivity implements ViewFinder, EventListener {
    private final ActivityInjector injector = new ActivityInjector();

    public BaseActivity_() {
    }

    @Override
    public <T extends View> T findView(int id) {
        // Unchecked cast: the caller's chosen type decides the result, and a mismatch surfaces as
        // a ClassCastException at the caller.
        return (T) findViewById(id);
    }

    @Override
    public void onEvent(ViewFinder viewFinder) {
        initViews();
    }

    @Override
    public void refreshUi() {
        ThreadRunner.runTask("", new Runnable() {
            @Override
            public void run() {
                BaseActivity_.super.refreshUi();
            }
        }, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActivityInjector previous = ActivityInjector.setCurrent(this.injector);
        // Assigned before super.onCreate, so the presenter is already set when the base onCreate
        // runs.
        this.presenter = new ActivityPresenter(this);
        ActivityInjector.register(this);
        super.onCreate(savedInstanceState);
        ActivityInjector.setCurrent(previous);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies only after super has set the layout, so lookups made in response find the new
        // views.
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
