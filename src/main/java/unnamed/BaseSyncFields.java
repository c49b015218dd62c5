package unnamed;

/**
 * Base of the column sets of the note tables the notes sync reads.
 */
public abstract class BaseSyncFields {
}
