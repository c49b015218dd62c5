package network.amy.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import network.amy.Splash_;

/**
 * Authenticator of the "com.fleeber.account.main" accounts. Adding an account, or asking for a
 * token that is not stored, opens the login screen, which adds the account when the login
 * succeeds.
 */
public class AccountAuthenticator extends AbstractAccountAuthenticator {

	private final Context context;

	public AccountAuthenticator(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * The login screen gets the token type under "AUTH_TYPE" and the response, to which it
	 * returns its result.
	 */
	private Bundle loginIntent(AccountAuthenticatorResponse response, String authTokenType) {
		Intent intent = new Intent(context, Splash_.class);
		intent.putExtra("AUTH_TYPE", authTokenType);
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		Bundle bundle = new Bundle();
		bundle.putParcelable(AccountManager.KEY_INTENT, intent);
		return bundle;
	}

	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
		String authTokenType, String[] requiredFeatures, Bundle options) {
		return loginIntent(response, authTokenType);
	}

	/**
	 * Answers with the token the login stored for the account, or with the login screen when
	 * there is none.
	 */
	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
		String authTokenType, Bundle options) {
		String authToken = AccountManager.get(context).peekAuthToken(account, authTokenType);
		if (TextUtils.isEmpty(authToken)) {
			return loginIntent(response, authTokenType);
		}
		Bundle result = new Bundle();
		result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
		result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
		result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
		return result;
	}

	@Override
	public String getAuthTokenLabel(String authTokenType) {
		return authTokenType;
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
		String authTokenType, Bundle options) {
		return loginIntent(response, authTokenType);
	}

	// The account has no features to check and no properties to edit.
	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
		String[] features) {
		Bundle result = new Bundle();
		result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, features == null || features.length == 0);
		return result;
	}

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
		Bundle options) {
		return null;
	}
}
