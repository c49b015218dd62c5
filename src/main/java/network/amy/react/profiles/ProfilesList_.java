/*
 * Subclass of ProfilesList that registers the screen with a private injector during creation and
 * tells that injector about every content change, whichever setContentView overload is used; the
 * injector's callback, onEvent, then runs initViews on the new content.
 */
package network.amy.react.profiles;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import unnamed.ActivityInjector;
import unnamed.EventListener;
import unnamed.ViewFinder;

/**
 * Binds the views of ProfilesList each time content is set.
 */
public final class ProfilesList_ extends ProfilesList implements ViewFinder, EventListener {

    private final ActivityInjector injector = new ActivityInjector();

    @Override
    public <T extends View> T findView(int id) {
        return findViewById(id);
    }

    @Override
    public void onEvent(ViewFinder finder) {
        initViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setCurrent returns the previously current injector; restoring it after super.onCreate
        // keeps this screen's injector current only while its own creation runs.
        ActivityInjector previous = ActivityInjector.setCurrent(injector);
        ActivityInjector.register(this);
        super.onCreate(savedInstanceState);
        ActivityInjector.setCurrent(previous);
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
