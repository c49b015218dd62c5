package network.amy.common.ui_items;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fleeber.R;

import network.amy.Splash_;

import unnamed.ActivityPresenter;

/**
 * Base of the app's screens: a screen that requires login and finds no signed-in user goes to the
 * launcher instead, and a layout's toolbar becomes the action bar, with an up arrow when the
 * screen has a back button.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * The signed-in user's preferences. The X_ creates it before onCreate runs.
     */
    protected ActivityPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (presenter == null) {
            presenter = new ActivityPresenter(this);
        }
        if (requiresLogin() && !presenter.loggedIn().get()) {
            // The launcher becomes the only screen, so Back can't return here.
            Intent launcher = new Intent(this, Splash_.class);
            launcher.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(launcher);
            finish();
        }
    }

    /**
     * Runs each time the layout is set, before the X_ binds its views, so the views' code already
     * finds the action bar.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(hasBackButton());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && hasBackButton()) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Whether the screen is only for a signed-in user.
     */
    protected boolean requiresLogin() {
        return true;
    }

    /**
     * Whether the action bar shows an up arrow that closes the screen.
     */
    protected boolean hasBackButton() {
        return false;
    }

    /**
     * Whether the screen offers the app's navigation drawer.
     */
    protected boolean isDrawerEnabled() {
        return false;
    }

    /**
     * Called once the views are bound; screens set them up here.
     */
    protected void initViews() {
    }

    /**
     * Brings the views up to date with the data; the X_ runs it on the main thread.
     */
    public void refreshUi() {
    }
}
