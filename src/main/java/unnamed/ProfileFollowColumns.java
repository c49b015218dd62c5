package unnamed;

/**
 * The columns of the local profile_follow table that a follow record is read from.
 */
public final class ProfileFollowColumns {

    public static final String[] PROJECTION = {"id_profile", "has_follow", "created"};

    private ProfileFollowColumns() {
    }
}
