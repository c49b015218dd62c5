package unnamed;

/** Fixed numbers of the event store. */
final class IntDefaults {

    /** Version of the event database schema. */
    static final int VALUE = 4;

    private IntDefaults() {
    }
}
