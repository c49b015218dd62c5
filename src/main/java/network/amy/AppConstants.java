/*
 * Holds one int constant, assigned 0 in a static initializer.
 */
package network.amy;

public final class AppConstants {

    public static final int defaultValue;

    static {
        defaultValue = 0;
    }

}
