package network.amy.rest.profiles.data;

/**
 * A cached profile sent to the server to learn whether it changed.
 */
public class ProfileHash {
    private Long id;
    // MD5 of the id, name and picture cached for the profile.
    private String hash;

    public ProfileHash(Long id, String hash) {
        this.id = id;
        this.hash = hash;
    }

    public Long getId() {
        return id;
    }

    public String getHash() {
        return hash;
    }
}
