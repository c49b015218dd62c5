package unnamed;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class NotificationPrefs
        extends SharedPreferencesHelper {

    public NotificationPrefs(Context context) {
        // All fields are stored in the private "NotificationPrefs" file.
        super(context.getSharedPreferences("NotificationPrefs", Context.MODE_PRIVATE));
    }

    /**
     * Creation time in ms of the newest chat message notified; 0 before the first one.
     */
    public LongPrefField lastChatNotificationTime() {
        return longField("lastChatNotificationTime", 0L);
    }
}
