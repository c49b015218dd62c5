package network.amy.react;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.ReactRootView;
import com.fleeber.R;

import unnamed.ActivityPresenter;

/**
 * Base of the React screens: a toolbar over the root view in which the screen's component starts
 * once the views are bound. The results of what it starts go to the bridge, so that the modules'
 * promises resolve.
 */
public abstract class BaseReactActivity extends BaseReactableActivity {

    /**
     * The user's preferences, as the pickers' and the chat's X_ name them.
     */
    protected ActivityPresenter basePresenter;

    protected ReactRootView reactRootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isFinishing()) {
            readIntentExtras();
            setContentView(getLayoutId());
        }
    }

    /**
     * Reads what the screen was started with, before its layout is set.
     */
    protected void readIntentExtras() {
    }

    /**
     * The screen's layout, which holds the toolbar and the root view (R.id.reactRoot).
     */
    protected int getLayoutId() {
        return R.layout.activity_react;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected void initViews() {
        reactRootView = findViewById(R.id.reactRoot);
        reactRootView.startReactApplication(getReactInstanceManager(), getMainComponentName(), getInitialProperties());
    }

    /**
     * Name of the JS component this screen renders.
     */
    protected abstract String getMainComponentName();

    /**
     * The component's initial properties: the extras the screen was started with.
     */
    protected Bundle getInitialProperties() {
        return getIntent().getExtras();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getReactInstanceManager().onActivityResult(this, requestCode, resultCode, data);
    }
}
