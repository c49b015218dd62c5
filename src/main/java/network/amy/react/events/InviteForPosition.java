package network.amy.react.events;

import network.amy.react.BaseReactActivity;


/**
 * React screen for inviting profiles to an event's position (positionId).
 */
public class InviteForPosition extends BaseReactActivity {

    @Override
    protected String getMainComponentName() {
        return "InviteForPosition";
    }
}
