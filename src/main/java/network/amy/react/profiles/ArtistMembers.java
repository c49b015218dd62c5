package network.amy.react.profiles;

import network.amy.react.BaseReactActivity;


/**
 * React screen for editing a band's members (bandId).
 */
public class ArtistMembers extends BaseReactActivity {

    @Override
    protected String getMainComponentName() {
        return "ArtistMembers";
    }
}
