package network.amy.util.helpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Image files of the app.
 */
public final class ImageHelper {

    private ImageHelper() {
    }

    /**
     * The bytes of the image file at the path; none when it can't be read.
     */
    public static byte[] toByteArray(String path) {
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            return new byte[0];
        }
    }
}
