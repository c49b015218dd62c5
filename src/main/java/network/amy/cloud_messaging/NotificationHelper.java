/*
 * Maps a NotificationType, by its ordinal, to the notification id and category FleeberFCMListener
 * uses when posting. Types sharing an id occupy one on-screen slot, so a newer one replaces the
 * older.
 */
package network.amy.cloud_messaging;

import androidx.core.app.NotificationCompat;

import com.fleeber.api.domain.enumx.NotificationType;

// Cases follow the declaration order of NotificationType.
public class NotificationHelper {
    /**
     * For example ordinals 1 and 3 both map to 102, so a new comment-type or note-type publication
     * notification replaces the previous one. Unlisted ordinals all share 0.
     */
    public static int notificationIdFor(NotificationType type) {
        switch (type.ordinal()) {
            case 2:
            case 4:
                return 100;
            case 1:
            case 3:
                return 102;
            case 5:
                return 103;
            case 7:
            case 8:
            case 11:
            case 12:
                return 300;
            case 0:
                return 200;
            case 9:
            case 10:
                return 400;
            case 14:
            case 15:
            case 16:
                return 500;
            default:
                return 0;
        }
    }

    /**
     * Only ordinals 0, 5, 9 and 10 get a dedicated category; all others are social.
     */
    public static String categoryFor(NotificationType type) {
        switch (type.ordinal()) {
            case 0:
                return NotificationCompat.CATEGORY_RECOMMENDATION;

            case 5:
            case 9:
            case 10:
                return NotificationCompat.CATEGORY_MESSAGE;

            default:
                return NotificationCompat.CATEGORY_SOCIAL;
        }
    }
}
