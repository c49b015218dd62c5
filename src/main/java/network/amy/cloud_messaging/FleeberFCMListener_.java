package network.amy.cloud_messaging;

import network.amy.sync.SyncHelperSingleton;
import network.amy.util.helpers.TokenHelper;

import unnamed.ActivityPresenter;
import unnamed.AppStatePreferences;

/**
 * Injects the preferences, the sync helper and the token helper when the messaging service is
 * created.
 */
public final class FleeberFCMListener_ extends FleeberFCMListener {

    @Override
    public void onCreate() {
        this.preferences = new ActivityPresenter(this);
        this.userSession = new AppStatePreferences(this);
        this.syncManager = SyncHelperSingleton.getINSTANCE(this);
        this.pushTokenHelper = TokenHelper.create(this, null);
        super.onCreate();
    }
}
