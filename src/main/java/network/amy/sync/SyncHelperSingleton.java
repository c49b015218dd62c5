package network.amy.sync;

import android.content.Context;

import network.amy.util.helpers.ActivityHost;

import unnamed.ActivityInjector;
import unnamed.SyncSettings;
import unnamed.ActivityPresenter;

/**
 * Holds only the application context, so the shared instance never keeps an activity alive.
 */
public final class SyncHelperSingleton extends SyncHelper {

	/**
	 * Context to store away.
	 */
	private Context context;

	/**
	 * Private to preserve the singleton.
	 */
	private SyncHelperSingleton(final Context contextArg) {
		this.context = contextArg;
	}

	/**
	 * Singleton instance.
	 */
	private static SyncHelperSingleton INSTANCE;

	/**
	 * Return the shared instance, creating it on first use.
	 */
	public static SyncHelperSingleton getINSTANCE(Context context) {
		// Built on the first call. Later calls ignore their context argument.
		if (INSTANCE == null) {
			// Detach the current injector while the instance is built, then restore it.
			ActivityInjector injector = ActivityInjector.setCurrent(null);
			INSTANCE = new SyncHelperSingleton(context.getApplicationContext());
			INSTANCE.init();
			ActivityInjector.setCurrent(injector);
		}

		return INSTANCE;
	}

	/**
	 * Init the fields.
	 */
	private void init() {
		this.syncSettings = new SyncSettings(this.context);
		this.userPrefs = new ActivityPresenter(this.context);
		this.userHelper = ActivityHost.getInstance(this.context);
	}
}
