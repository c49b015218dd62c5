/*
 * Fills Splash's helper fields and binds its views. onCreate makes this activity's injector
 * current, creates the helpers, registers the activity, runs Splash's onCreate, restores the
 * previous injector and only then sets the layout. Each setContentView override passes this
 * activity, itself a ViewFinder, to the injector's notifyViewChanged; onEvent takes such a finder,
 * looks up the login buttons, texts and bottom panel by id and calls initViews.
 */
package network.amy;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fleeber.R;

import network.amy.util.helpers.ActivityHost;
import network.amy.util.helpers.AnalyticsTracker;

import unnamed.ActivityInjector;
import unnamed.ActivityPresenter;
import unnamed.EventListener;
import unnamed.NotificationConfigHelper;
import unnamed.MarketApiClient;
import unnamed.ViewFinder;

/**
 * The launcher: injects Splash's helpers, sets its layout and binds the login choices each time
 * content is set, then lets Splash set them up.
 */
public final class Splash_ extends Splash implements ViewFinder, EventListener {
    private final ActivityInjector injector = new ActivityInjector();

    @Override
    public <T extends View> T findView(int id) {
        // The cast is unchecked, so a wrong type for an id surfaces as a ClassCastException where
        // the result is cast, as in onEvent.
        return (T) findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setCurrent hands back the injector that was current, so it can be put back once Splash's
        // onCreate has run.
        ActivityInjector previous = ActivityInjector.setCurrent(this.injector);
        this.preferences = new ActivityPresenter(this);
        this.marketApiClient = new MarketApiClient();
        this.authHelper = ActivityHost.getInstance(this);
        this.headerInterceptor = NotificationConfigHelper.getInstance(this, null);
        this.eventTracker = AnalyticsTracker.create(this, null);
        ActivityInjector.register(this);
        super.onCreate(savedInstanceState);
        ActivityInjector.setCurrent(previous);
        // The layout is set after Splash's onCreate, so that method runs before the view fields
        // are bound.
        setContentView(R.layout.activity_splash);
    }

    @Override
    public void onEvent(ViewFinder viewFinder) {
        this.loginButton = (FrameLayout) viewFinder.findView(R.id.loginButton);
        this.googleLoginButton = (FrameLayout) viewFinder.findView(R.id.googleLoginButton);
        this.emailLoginButton = (FrameLayout) viewFinder.findView(R.id.emailLoginButton);
        this.haveAccountText = (TextView) viewFinder.findView(R.id.haveAccountText);
        this.createAccountText = (TextView) viewFinder.findView(R.id.createAccountText);
        this.bottomPanel = (LinearLayout) viewFinder.findView(R.id.bottomPanel);
        initViews();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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
