package unnamed;

public abstract class PublicationSyncFields extends BaseSyncFields {
    /**
     * Column names of publication_note, with the _id column listed first.
     */
    public static final String[] COLUMNS = {"_id", "has_note", "id_publication", "created", "sync"};
}
