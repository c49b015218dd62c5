/*
 * Wraps LocationPickerReactActivity with the same injector wiring: onCreate makes this instance's
 * ActivityInjector current, sets basePresenter, registers the activity and runs the parent's
 * onCreate. It then puts back the injector that setCurrent returned. Each setContentView overload
 * calls the parent first and notifies the injector only afterwards, so the new views exist when it
 * is told. onEvent runs initViews and sets the title to the choose_place string.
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

public final class LocationPickerReactActivity_
    extends LocationPickerReactActivity
    implements ViewFinder, EventListener
{

    private final ActivityInjector injector = new ActivityInjector();

    public LocationPickerReactActivity_() {
        new HashMap<>();
    }

    @Override
    public <T extends View> T findView(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onEvent(ViewFinder finder) {
        initViews();
        setTitle(R.string.choose_place);
    }

    @Override
    public void refreshUi() {
        // The parent's refreshUi is posted through ThreadRunner with an empty first argument and
        // zero delay, not called in place.
        ThreadRunner.runTask("", new Runnable() {

            @Override
            public void run() {
                LocationPickerReactActivity_.super.refreshUi();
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
