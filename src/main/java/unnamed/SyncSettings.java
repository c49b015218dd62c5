/*
 * Keeps sync flags in a private SharedPreferences file. For the whole sync and for each of
 * profile, publication and message sync, one flag marks it requested and another marks it
 * finished. Each accessor uses a key equal to its own name.
 */
package unnamed;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

/**
 * Which parts of a full sync are requested (pending) and which have finished (done).
 */
public final class SyncSettings
        extends SharedPreferencesHelper {

    public SyncSettings(Context context) {
        // All fields are stored in the private "SyncSettings" file.
        super(context.getSharedPreferences("SyncSettings", Context.MODE_PRIVATE));
    }

    /**
     * Reads false until put, because each field's default is false.
     */
    public BooleanPrefField allSyncDone() {
        return booleanField("allSyncDone", false);
    }

    public BooleanPrefField profileSyncDone() {
        return booleanField("profileSyncDone", false);
    }

    public BooleanPrefField publicationSyncDone() {
        return booleanField("publicationSyncDone", false);
    }

    public BooleanPrefField messageSyncDone() {
        return booleanField("messageSyncDone", false);
    }

    /**
     * The pending flags are separate keys from the done flags, so a part can be both pending and
     * done at once unless callers reset one.
     */
    public BooleanPrefField allSyncPending() {
        return booleanField("allSyncPending", false);
    }

    public BooleanPrefField profileSyncPending() {
        return booleanField("profileSyncPending", false);
    }

    public BooleanPrefField publicationSyncPending() {
        return booleanField("publicationSyncPending", false);
    }

    public BooleanPrefField messageSyncPending() {
        return booleanField("messageSyncPending", false);
    }
}
