/*
 * Holds encoder delay and padding for gapless playback, built either from an iTunSMPB comment or
 * from a packed int. Both factories return null when delay and padding are both zero or nothing
 * usable is found.
 */
package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GaplessInfo {
    /**
     * Matches a leading space and one 8-digit hex field, then captures the next two hex fields as
     * delay and padding.
     */
    private static final Pattern ITUNES_PATTERN = Pattern.compile(
            "^ [0-9a-fA-F]{8} ([0-9a-fA-F]{8}) ([0-9a-fA-F]{8})");
    public final int encoderDelay;
    public final int encoderPadding;

    private GaplessInfo(int encoderDelay, int encoderPadding) {
        this.encoderDelay = encoderDelay;
        this.encoderPadding = encoderPadding;
    }

    public static GaplessInfo parse(String key, String value) {
        if (!"iTunSMPB".equals(key)) {
            return null;
        }
        Matcher matcher = ITUNES_PATTERN.matcher(value);
        // An 8-digit value above int range, such as 80000000, makes parseInt throw, and the method
        // then returns null.
        if (matcher.find()) {
            try {
                int delay = Integer.parseInt(matcher.group(1), 16);
                int padding = Integer.parseInt(matcher.group(2), 16);
                return delay != 0 || padding != 0 ? new GaplessInfo(delay, padding) : null;
            } catch (NumberFormatException e) {
                // Fall through.
            }
        }
        return null;
    }

    /**
     * Creates a <code>GaplessInfo</code> instance from combined encoder delay and
     * padding values.
     */
    public static GaplessInfo fromPacked(int packed) {
        // Bits above the low 12 give the delay and the low 12 bits give the padding. For example,
        // 0x240A10 gives delay 0x240 = 576 and padding 0xA10 = 2576.
        int delay = packed >> 12;
        int padding = packed & 0xFFF;
        return delay == 0 && padding == 0 ? null : new GaplessInfo(delay, padding);
    }

}
