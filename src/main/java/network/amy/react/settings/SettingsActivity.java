package network.amy.react.settings;

import network.amy.react.BaseReactActivity;

import unnamed.ActivityPresenter;

/**
 * React screen of the user's settings, served by SettingsModule.
 */
public class SettingsActivity extends BaseReactActivity {

    ActivityPresenter userPrefs;

    @Override
    protected String getMainComponentName() {
        return "Settings";
    }
}
