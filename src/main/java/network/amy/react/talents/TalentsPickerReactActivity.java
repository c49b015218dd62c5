package network.amy.react.talents;

import network.amy.react.BaseReactActivity;

/**
 * React screen that picks talents (singleTalent, talentGroup, talentId, talentIds) and hands them back to its caller.
 */
public class TalentsPickerReactActivity extends BaseReactActivity {

    @Override
    protected String getMainComponentName() {
        return "TalentsPicker";
    }
}
