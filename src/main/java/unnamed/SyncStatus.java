package unnamed;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

/**
 * Which syncs are running now. Each sync sets its flag when it starts and clears it when it ends.
 */
public final class SyncStatus
        extends SharedPreferencesHelper {

    public SyncStatus(Context context) {
        // All fields are stored in the private "SyncStatus" file.
        super(context.getSharedPreferences("SyncStatus", Context.MODE_PRIVATE));
    }

    public BooleanPrefField mainSyncRunning() {
        return booleanField("mainSyncRunning", false);
    }

    public BooleanPrefField profileSyncRunning() {
        return booleanField("profileSyncRunning", false);
    }

    public BooleanPrefField chatSyncRunning() {
        return booleanField("chatSyncRunning", false);
    }

    public BooleanPrefField feedSyncRunning() {
        return booleanField("feedSyncRunning", false);
    }

    public BooleanPrefField notesSyncRunning() {
        return booleanField("notesSyncRunning", false);
    }
}
