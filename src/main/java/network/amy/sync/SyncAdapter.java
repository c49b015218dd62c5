/*
 * For each sync request, the adapter re-enables its three managers, marks the main sync as running
 * and then runs the profile, notes and chat syncs in that order. Each part runs when its own
 * pending flag or the all flag is set. A part that finishes clears its pending flag and sets its
 * done flag. onSyncCanceled disables the managers, and the running flag is cleared whatever the
 * outcome.
 */
package network.amy.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import network.amy.util.helpers.AppChatNotifier;

import unnamed.ActivityPresenter;
import unnamed.ChatSyncManager;
import unnamed.HeaderInterceptor;
import unnamed.NotesSyncManager;
import unnamed.NotificationConfigHelper;
import unnamed.ProfileSyncManager;
import unnamed.SyncSettings;
import unnamed.SyncStatus;

/**
 * Syncs "com.fleeber.provider" for the main account: the related profiles, the notes and the
 * chats, as the pending flags SyncHelper sets ask. A full sync (allSyncPending) runs every part.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {

	private final SyncSettings syncSettings;
	private final SyncStatus syncStatus;
	private final ProfileSyncManager profileSyncManager;
	private final NotesSyncManager notesSyncManager;
	private final ChatSyncManager chatSyncManager;

	public SyncAdapter(Context context) {
		// true asks the sync framework to initialize the content provider automatically before a
		// sync.
		super(context, true);
		syncSettings = new SyncSettings(context);
		syncStatus = new SyncStatus(context);
		// One header interceptor and one SyncStatus are shared by all three managers.
		HeaderInterceptor headers = NotificationConfigHelper.getInstance(context, null);
		profileSyncManager = new ProfileSyncManager(context, headers, syncStatus);
		notesSyncManager = new NotesSyncManager(context, new ActivityPresenter(context), headers, syncStatus);
		chatSyncManager = new ChatSyncManager(context, AppChatNotifier.getInstance(context), headers, syncStatus,
			new ActivityPresenter(context));
	}

	@Override
	public void onPerformSync(Account account, Bundle extras, String authority,
		ContentProviderClient provider, SyncResult syncResult) {
		// A sync requested earlier may run after a cancel turned the parts off.
		profileSyncManager.setSyncEnabled(true);
		notesSyncManager.setEnabled(true);
		chatSyncManager.setEnabled(true);
		syncStatus.mainSyncRunning().put(true);
		// Read once, at the start: with it false and only profileSyncPending true, just the
		// profile part runs. The all flag is cleared only after every selected part finishes
		// without a RemoteException.
		boolean all = syncSettings.allSyncPending().get();
		try {
			if (all || syncSettings.profileSyncPending().get()) {
				profileSyncManager.syncProfiles(provider);
				syncSettings.profileSyncPending().put(false);
				syncSettings.profileSyncDone().put(true);
			}
			if (all || syncSettings.publicationSyncPending().get()) {
				notesSyncManager.syncNotes(provider);
				syncSettings.publicationSyncPending().put(false);
				syncSettings.publicationSyncDone().put(true);
			}
			// The chat part runs last and, unlike the other two, is not given the provider client.
			if (all || syncSettings.messageSyncPending().get()) {
				chatSyncManager.sync();
				syncSettings.messageSyncPending().put(false);
				syncSettings.messageSyncDone().put(true);
			}
			// Reached only when no part threw. After a RemoteException, every pending flag not yet
			// cleared stays set for a later run.
			syncSettings.allSyncPending().put(false);
			syncSettings.allSyncDone().put(true);
		} catch (RemoteException e) {
			Log.e("SyncAdapter", "Sync failed", e);
			// A RemoteException from the provider is reported to the sync framework as a database
			// error.
			syncResult.databaseError = true;
		} finally {
			// Cleared in finally, so mainSyncRunning does not stay true after a failure.
			syncStatus.mainSyncRunning().put(false);
		}
	}

	/**
	 * Stops each part at its next check; UserHelper cancels the sync before it changes the
	 * active profile.
	 */
	@Override
	public void onSyncCanceled() {
		super.onSyncCanceled();
		profileSyncManager.setSyncEnabled(false);
		notesSyncManager.setEnabled(false);
		chatSyncManager.setEnabled(false);
	}
}
