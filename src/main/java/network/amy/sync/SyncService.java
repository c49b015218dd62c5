/*
 * Service that creates one SyncAdapter from the application context in onCreate and returns that
 * adapter's binder to every onBind call.
 */
package network.amy.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the sync manager the adapter of "com.fleeber.provider".
 */
public class SyncService extends Service {

	SyncAdapter syncAdapter;

	@Override
	public void onCreate() {
		syncAdapter = new SyncAdapter(getApplicationContext());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return syncAdapter.getSyncAdapterBinder();
	}
}
