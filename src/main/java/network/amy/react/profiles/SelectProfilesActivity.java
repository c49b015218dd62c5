package network.amy.react.profiles;

import network.amy.react.BaseReactActivity;


/**
 * React screen that picks profiles and hands them back to its caller.
 */
public class SelectProfilesActivity extends BaseReactActivity {

    @Override
    protected String getMainComponentName() {
        return "SelectProfiles";
    }
}
