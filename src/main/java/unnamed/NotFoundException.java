/*
 * Unchecked exception whose message names the missing type, then the looked-for and found names as
 * Arrays.toString lists, assembled with the Strings helpers.
 */
package unnamed;

import java.util.Arrays;

public class NotFoundException extends RuntimeException {
    public NotFoundException(final String type, final String[] looked, final String[] present) {
        super(Strings.appendAndToString(
                Strings.joinedBuilder("Could not find '", type, "'. Looked for: ").append(Arrays.toString(looked)).append(", but only found: "),
                        Arrays.toString(present),
                        "."
                )
        );
    }
}
