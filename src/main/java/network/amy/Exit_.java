package network.amy;

import android.os.Bundle;

import network.amy.util.helpers.ActivityHost;

import unnamed.ActivityInjector;
import unnamed.ActivityPresenter;

/**
 * Injects the session helper and the preferences before Exit runs; Exit shows no views.
 */
public final class Exit_ extends Exit {
    private final ActivityInjector injector = new ActivityInjector();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Beans created here register with this injector, not with an outer one.
        ActivityInjector previous = ActivityInjector.setCurrent(this.injector);
        this.presenter = new ActivityPresenter(this);
        this.prefsHelper = new ActivityPresenter(this);
        this.userHelper = ActivityHost.getInstance(this);
        super.onCreate(savedInstanceState);
        ActivityInjector.setCurrent(previous);
    }
}
