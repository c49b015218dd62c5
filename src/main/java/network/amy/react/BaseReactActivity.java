package network.amy.react;

import android.os.Bundle;
import android.widget.FrameLayout;

import network.amy.common.ui_items.BaseActivity;

import unnamed.ActivityPresenter;

/**
 * Base of the React screens: the intent's extras are read, the screen's layout is set, and its
 * component is started in the root container with the screen's arguments. The bridge can't run
 * here, so the root shows nothing.
 */
public abstract class BaseReactActivity extends BaseActivity {

    protected ActivityPresenter basePresenter;
    protected Bundle launchArguments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
        setContentView(getLayoutId());
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    protected void readIntentExtras() {
    }

    protected abstract int getLayoutId();

    protected abstract String getScreenName();

    protected Bundle buildArguments() {
        return new Bundle();
    }

    /**
     * Starts the screen's component with its arguments.
     */
    public void initReact() {
        launchArguments = buildArguments();
        onCreateDeferred();
    }

    public void onCreateDeferred() {
    }

    public void afterViews() {
    }

    public void scheduleUpdate() {
    }

    protected FrameLayout reactRoot() {
        return null;
    }
}
