/*
 * React-backed screen that shows the JavaScript component NewBandProfile, with the stored user
 * name as its only initial property. The options menu offers save but hides remove; save sends a
 * save_info event with no payload through the application's profile module, and the home button
 * closes the screen.
 */
package network.amy.react.profiles.edition;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.fleeber.R;

import network.amy.AmyApplication;
import network.amy.react.BaseReactActivity;

import unnamed.ActivityPresenter;

public class NewBandActivity extends BaseReactActivity {

    ActivityPresenter userPrefs;

    @Override
    protected String getMainComponentName() {
        return "NewBandProfile";
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.edition_menu, menu);
        menu.findItem(R.id.action_remove).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                ((AmyApplication) getApplication()).reactModules.profileModule.sendEvent("save_info", null);
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected Bundle getInitialProperties() {
        final Bundle initialProps = new Bundle();
        // userPrefs has no initializer here; NewBandActivity_ assigns it in onCreate before the
        // inherited onCreate runs, and this read relies on that.
        initialProps.putString("userName", userPrefs.userName().get());
        return initialProps;
    }
}
