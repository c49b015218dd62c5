package network.amy.react.profiles.edition;

import com.fleeber.R;

import network.amy.react.BaseReactActivity;

/**
 * The React profile editor for the "profileId" extra.
 */
public class EditProfileCommonActivity extends BaseReactActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_react;
    }

    @Override
    protected String getScreenName() {
        return "EditProfile";
    }
}
