package unnamed;

import java.util.Locale;

/**
 * A name as a sentence shows it: its first letter upper case, the rest lower case.
 */
public final class NameFormatter {

    private NameFormatter() {
    }

    public static String formatName(String name, Locale locale) {
        if (name == null || name.isEmpty()) {
            return name;
        }
        return name.substring(0, 1).toUpperCase(locale) + name.substring(1).toLowerCase(locale);
    }
}
