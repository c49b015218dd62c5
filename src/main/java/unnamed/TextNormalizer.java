package unnamed;

import java.text.Normalizer;

/**
 * Text compared without its accents, so that a name typed as "Jose" matches "José".
 */
public final class TextNormalizer {

    private TextNormalizer() {
    }

    public static String normalize(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }
}
