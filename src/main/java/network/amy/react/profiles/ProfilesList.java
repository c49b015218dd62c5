package network.amy.react.profiles;

import network.amy.react.BaseReactActivity;

/**
 * React screen listing the profiles of a kind (type).
 */
public class ProfilesList extends BaseReactActivity {

    @Override
    protected String getMainComponentName() {
        return "ProfilesList";
    }
}
