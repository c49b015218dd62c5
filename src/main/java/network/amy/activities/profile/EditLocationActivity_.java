/*
 * Prepares the location screen. onCreate gives the base class this activity's presenter and
 * injector, then sets the location layout. Each setContentView overload notifies the injector, and
 * onEvent binds the address text and search button, sets the title and runs initViews.
 */
package network.amy.activities.profile;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fleeber.R;

import unnamed.ActivityInjector;
import unnamed.ActivityPresenter;
import unnamed.EventListener;
import unnamed.ViewFinder;

/**
 * Sets the location layout and binds its views each time content is set.
 */
public final class EditLocationActivity_ extends EditLocationActivity implements ViewFinder, EventListener {
    private final ActivityInjector injector = new ActivityInjector();

    @Override
    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActivityInjector previous = ActivityInjector.setCurrent(this.injector);
        // Set before super.onCreate, so BaseActivity keeps this presenter instead of making one.
        this.presenter = new ActivityPresenter(this);
        ActivityInjector.register(this);
        super.onCreate(savedInstanceState);
        ActivityInjector.setCurrent(previous);
        // Runs even when BaseActivity.onCreate has sent a signed-out user to the launcher and
        // finished the screen.
        setContentView(R.layout.activity_edit_location);
    }

    @Override
    public void onEvent(ViewFinder viewFinder) {
        this.addressView = (TextView) viewFinder.findView(R.id.address);
        this.searchButton = viewFinder.findView(R.id.search);
        setTitle(R.string.location);
        // Last, because initViews uses both addressView and searchButton.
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
