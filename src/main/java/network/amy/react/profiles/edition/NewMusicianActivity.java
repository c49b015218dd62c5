package network.amy.react.profiles.edition;

import network.amy.react.BaseReactActivity;

import unnamed.ActivityPresenter;

/**
 * React screen for creating a musician profile, or a DJ's (dj).
 */
public class NewMusicianActivity extends BaseReactActivity {

    ActivityPresenter userPrefs;

    @Override
    protected String getMainComponentName() {
        return "NewMusicianProfile";
    }
}
