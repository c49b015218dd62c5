package unnamed;

import android.content.Context;

import com.fleeber.R;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.LocaleUtils;

/**
 * A date formatter class with helper methods.
 *
 */
public final class DateFormatter {

    /**
     * American Locale object.
     */
    private static final Locale US_LOCALE = LocaleUtils.toLocale("en_US");

    /**
     * Full date format.
     */
    private static final SimpleDateFormat fullDateFormat = new SimpleDateFormat("dd/MM/yyyy");

    /**
     * Short date format.
     */
    private static final SimpleDateFormat dayMonthFormat = new SimpleDateFormat("dd/MM");

    /**
     * Full US date format.
     */
    private static final SimpleDateFormat usFullDateFormat = new SimpleDateFormat("MM/dd/yyyy");

    /**
     * Short US date format
     */
    private static final SimpleDateFormat usDayMonthFormat = new SimpleDateFormat("MM/dd");

    /**
     * Time format.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    /**
     * Formats the given date to be relative.
     * @param date The timestamp.
     * @param context The context to get resources from.
     * @return A relative String representing the date
     */
    public static String formatRelativeTime(Timestamp date, Context context) {
        // A future timestamp gives a negative diff and falls into the "now" branch; a null date
        // throws.
        long diff = System.currentTimeMillis() - date.getTime();
        long diffSeconds = TimeUnit.MILLISECONDS.toSeconds(diff);
        long diffMinutes = TimeUnit.MILLISECONDS.toMinutes(diff);
        long diffHours = TimeUnit.MILLISECONDS.toHours(diff);

        // Thresholds: up to 60 s is "now", up to 120 s uses the singular minute text, under 60 min
        // uses minutes, exactly 1 h is singular, and up to 12 h uses hours.
        if (diffSeconds <= 60) {
            return context.getResources().getString(R.string.now);
        }
        else if (diffSeconds <= 120) {
            return diffMinutes + " " + context.getResources().getString(R.string.minuteAgo);
        }
        else if (diffMinutes < 60) {
            return diffMinutes + " " + context.getResources().getString(R.string.minutesAgo);
        }
        else if (diffHours == 1) {
            return diffHours + " " + context.getResources().getString(R.string.hourAgo);
        }
        else if (diffHours <= 12) {
            return diffHours + " " + context.getResources().getString(R.string.hoursAgo);
        }
        else {
            // Past 12 hours the output is absolute, using the default time zone: full date for
            // another year, time only for today, otherwise day and month.
            Calendar now = Calendar.getInstance();
            now.setTimeInMillis(System.currentTimeMillis());

            Calendar then = Calendar.getInstance();
            then.setTimeInMillis(date.getTime());

            boolean sameYear = now.get(Calendar.YEAR) == then.get(Calendar.YEAR);
            if (!sameYear) {
                // Only an exact en_US default locale gets month-first order; every other locale
                // gets day-first.
                if (Locale.getDefault().equals(US_LOCALE)) {
                    return usFullDateFormat.format(date);
                }
                else {
                    return fullDateFormat.format(date);
                }
            }
            else {
                // Month and day are compared only inside the same year, so this means the same
                // calendar day.
                boolean sameDate = now.get(Calendar.MONTH) == then.get(Calendar.MONTH) &&
                        now.get(Calendar.DAY_OF_MONTH) == then.get(Calendar.DAY_OF_MONTH);

                if (sameDate) {
                    return timeFormat.format(date);
                }
                else {
                    if (Locale.getDefault().equals(US_LOCALE)) {
                        return usDayMonthFormat.format(date);
                    }
                    else {
                        return dayMonthFormat.format(date);
                    }
                }
            }
        }
    }

    /**
     * Formats the given duration in minutes and seconds.
     * @param seconds The number of seconds.
     * @return The formatted duration in the format of mm:ss
     */
    public static String formatDuration(Integer seconds) {
        // Minutes wrap at 60, so 3725 seconds gives "02:05"; a null argument throws on unboxing.
        int s = seconds % 60;
        int m = (seconds / 60) % 60;
        return String.format("%02d:%02d", m, s);
    }

}
