package network.amy.react.chats;

import network.amy.react.BaseReactActivity;


/**
 * React screen listing the user's private chats.
 */
public class PrivateChatsActivity extends BaseReactActivity {

    @Override
    protected String getMainComponentName() {
        return "PrivateChats";
    }
}
