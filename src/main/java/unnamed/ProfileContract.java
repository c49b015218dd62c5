package unnamed;

/**
 * Columns of the profiles table.
 */
public final class ProfileContract {

    public static final String[] PROJECTION = {"_id", "name", "picture", "profileType"};

    private ProfileContract() {
    }
}
