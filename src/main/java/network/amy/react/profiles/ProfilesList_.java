package network.amy.react.profiles;

import android.os.Bundle;
import android.view.View;

import network.amy.react.BaseReactActivity;

import unnamed.ActivityInjector;
import unnamed.EventListener;
import unnamed.ViewFinder;

/**
 * React screen listing the profiles of a kind (type).
 */
public final class ProfilesList_ extends BaseReactActivity implements ViewFinder, EventListener {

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
    protected String getMainComponentName() {
        return "ProfilesList";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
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
}
