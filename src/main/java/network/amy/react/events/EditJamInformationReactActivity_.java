/*
 * Adds view lookup, refresh on the UI thread and binder wiring to the jam-session screen, and
 * gives it a fixed title. onCreate makes this screen's binder current and then restores the value
 * setCurrent returned once the base onCreate finishes. Each setContentView overload notifies the
 * binder after the content is set, and onEvent initialises the views before setting the title.
 */
package network.amy.react.events;

import android.os.Bundle;
import android.view.View;

import com.fleeber.R;

import java.util.HashMap;
import java.util.Map;

import unnamed.ActivityInjector;
import unnamed.ActivityPresenter;
import unnamed.EventListener;
import unnamed.ThreadRunner;
import unnamed.ViewFinder;

public final class EditJamInformationReactActivity_
    extends EditJamInformationReactActivity
    implements ViewFinder, EventListener
{

    private final ActivityInjector binder = new ActivityInjector();

    private final Map<Class<?>,Object> injectors = new HashMap<Class<?>,Object>();

    /**
     * Unchecked cast: a mismatched view type only fails, with ClassCastException, at the caller's
     * assignment.
     */
    @Override
    public<T extends View> T findView(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onEvent(ViewFinder viewFinder) {
        initViews();
        setTitle(R.string.jam_session_information);
    }

    @Override
    public void refreshUi() {
        // Posts the base implementation to the UI thread
        ThreadRunner.runTask("", new Runnable() {
            @Override
            public void run() {
                EditJamInformationReactActivity_.super.refreshUi();
            }
        }, 0L);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Presenter creation and registration happen before the base onCreate so they exist while
        // it runs.
        ActivityInjector previousBinder = ActivityInjector.setCurrent(binder);
        presenter = new ActivityPresenter(this);
        ActivityInjector.register(this);
        super.onCreate(savedInstanceState);
        ActivityInjector.setCurrent(previousBinder);
    }

    @Override
    public void setContentView(
        int layoutResID) {
        super.setContentView(layoutResID);
        binder.notifyViewChanged(this);
    }

    @Override
    public void setContentView(
        View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        binder.notifyViewChanged(this);
    }

    @Override
    public void setContentView(
        View view) {
        super.setContentView(view);
        binder.notifyViewChanged(this);
    }
}
