package network.amy.react.events;

import network.amy.react.BaseReactActivity;


/**
 * React screen for the information of a jam session (eventId, positionId).
 */
public class EditJamInformationReactActivity extends BaseReactActivity {

    @Override
    protected String getMainComponentName() {
        return "EditJamInformation";
    }
}
