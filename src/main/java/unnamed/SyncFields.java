/*
 * Adds to BaseSyncFields a fixed, ordered array of five column names.
 */
package unnamed;

public abstract class SyncFields extends BaseSyncFields {
    public static final String[] COLUMNS = {"_id", "has_note", "id_profile", "created", "sync"};
}
