package network.amy.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the account manager the authenticator of the main account type.
 */
public class AuthenticatorService extends Service {

	private AccountAuthenticator authenticator;

	@Override
	public void onCreate() {
		authenticator = new AccountAuthenticator(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return authenticator.getIBinder();
	}
}
