package network.amy.react.profiles.edition;

import network.amy.react.BaseReactActivity;


/**
 * React screen for editing a profile (profileId), or creating one of a provider type (type).
 */
public class EditProfileCommonActivity extends BaseReactActivity {

    @Override
    protected String getMainComponentName() {
        return "EditProfileCommon";
    }
}
