package network.amy;

import network.amy.common.ui_items.BaseActivity;
import network.amy.util.helpers.SearchManager;
import network.amy.util.helpers.UserHelper;

public class Exit extends BaseActivity {

    UserHelper sessionHelper;

    SearchManager prefsHelper;

    /**
     * Reachable without a signed-in user.
     */
    @Override
    protected boolean requiresLogin() {
        return false;
    }
}
