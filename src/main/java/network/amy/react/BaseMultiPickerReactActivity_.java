/*
 * Wraps BaseMultiPickerReactActivity so that an ActivityInjector is current while the activity is
 * created and is told each time the content view changes. onCreate installs this instance's
 * injector, builds basePresenter and registers the activity before the parent's onCreate runs. It
 * then restores the injector that was current before. onEvent sets up the views and the title, and
 * refreshUi reaches the parent only through ThreadRunner.
 */
package network.amy.react;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.fleeber.R;

import java.util.HashMap;

import unnamed.ActivityInjector;
import unnamed.ActivityPresenter;
import unnamed.EventListener;
import unnamed.ThreadRunner;
import unnamed.ViewFinder;

public final class BaseMultiPickerReactActivity_
    extends BaseMultiPickerReactActivity
    implements ViewFinder, EventListener
{

    private final ActivityInjector injector = new ActivityInjector();

    public BaseMultiPickerReactActivity_() {
        new HashMap<>();
    }

    @Override
    public <T extends View> T findView(int id) {
        // Unchecked cast: the caller's target type decides T, so a view of another class fails
        // with ClassCastException where the result is assigned.
        return ((T) findViewById(id));
    }

    @Override
    public void onEvent(ViewFinder finder) {
        initViews();
        setTitle(R.string.select);
    }

    @Override
    public void refreshUi() {
        ThreadRunner.runTask("", new Runnable() {

            @Override
            public void run() {
                BaseMultiPickerReactActivity_.super.refreshUi();
            }

        }, 0L);
    }

    @Override
    public void onCreate(Bundle bundle) {
        ActivityInjector previousInjector = ActivityInjector.setCurrent(injector);
        basePresenter = new ActivityPresenter(this);
        ActivityInjector.register(this);
        super.onCreate(bundle);
        ActivityInjector.setCurrent(previousInjector);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injector.notifyViewChanged(this);
    }

}
