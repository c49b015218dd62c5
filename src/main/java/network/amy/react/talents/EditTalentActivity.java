package network.amy.react.talents;

import network.amy.react.BaseReactActivity;

import unnamed.ActivityPresenter;

/**
 * React screen for editing one of the profile's talents (infoTalentId, talentName, talentGroup, talentId).
 */
public class EditTalentActivity extends BaseReactActivity {

    ActivityPresenter userPrefs;

    @Override
    protected String getMainComponentName() {
        return "EditTalent";
    }
}
