package unnamed;

/**
 * A picture chosen as the avatar of a new account; its JPEG bytes are sent with the login.
 */
public final class AvatarImage {

    private final byte[] bytes;

    public AvatarImage(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
