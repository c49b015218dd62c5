/*
 * Starts sync-adapter runs for the main account on the "com.fleeber.provider" authority and keeps
 * the pending and done flags in syncSettings. Both dispatch methods do nothing while the stored
 * profile id is null or 0, and both request a manual, expedited sync. syncAll also marks every
 * part pending, makes the account syncable and cancels any queued or running sync first.
 * clearSyncFlags only resets the four done flags.
 */
package network.amy.sync;

import android.content.ContentResolver;
import android.os.Bundle;
import android.util.Log;

import network.amy.util.helpers.UserHelper;

import unnamed.SyncSettings;
import unnamed.ActivityPresenter;

public class SyncHelper {
	/**
	 * Set, together with userPrefs and userHelper, by SyncHelperSingleton.init.
	 */
	SyncSettings syncSettings;

	ActivityPresenter userPrefs;

	UserHelper userHelper;

	/**
	 * Clear all the flags for sync.
	 */
	public void clearSyncFlags() {
		this.syncSettings.allSyncDone().put(false);
		this.syncSettings.profileSyncDone().put(false);
		this.syncSettings.publicationSyncDone().put(false);
		this.syncSettings.messageSyncDone().put(false);
	}

	/**
	 * Dispatch sync.
	 */
	public void syncAll() {
		Log.d("SyncHelper", "Will sync all for " + this.userPrefs.profileId().get());
		// Returns before any flag changes or sync request when no profile id is stored.
		if (this.userPrefs.profileId().get() == null || this.userPrefs.profileId().get().equals(0L)) {
			return;
		}
		this.syncSettings.allSyncPending().put(true);
		this.syncSettings.profileSyncPending().put(true);
		this.syncSettings.publicationSyncPending().put(true);
		this.syncSettings.messageSyncPending().put(true);

		ContentResolver.setIsSyncable(
			this.userHelper.getMainAccount(),
			"com.fleeber.provider",
			1
		);

		Bundle options = new Bundle();
		options.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
		options.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

		Log.d("SyncHelper", "Will dispatch sync for " + this.userHelper.getMainAccount());

		// Cancelling first lets the new request, with its freshly set pending flags, take the
		// place of one already queued or running.
		if (ContentResolver.isSyncPending(this.userHelper.getMainAccount(), "com.fleeber.provider")
			|| ContentResolver
			.isSyncActive(this.userHelper.getMainAccount(), "com.fleeber.provider")) {
			Log.i("SyncHelper", "Cancelling active sync");
			ContentResolver.cancelSync(this.userHelper.getMainAccount(), "com.fleeber.provider");
		}
		ContentResolver.requestSync(this.userHelper.getMainAccount(), "com.fleeber.provider", options);
	}

	/**
	 * Dispatch just the main sync.
	 */
	public void dispatchSync() {
		if (this.userPrefs.profileId().get() == null || this.userPrefs.profileId().get().equals(0L)) {
			return;
		}
		Bundle options = new Bundle();
		options.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
		options.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

		// Only the overall pending flag is set here, unlike syncAll, and no running sync is
		// cancelled.
		this.syncSettings.allSyncPending().put(true);

		ContentResolver.requestSync(this.userHelper.getMainAccount(), "com.fleeber.provider", options);
	}
}
