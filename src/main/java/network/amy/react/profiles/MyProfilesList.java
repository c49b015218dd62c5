package network.amy.react.profiles;

import network.amy.react.BaseReactActivity;


/**
 * React screen listing the user's profiles, to choose the one the app is used as.
 */
public class MyProfilesList extends BaseReactActivity {

    @Override
    protected String getMainComponentName() {
        return "MyProfilesList";
    }
}
