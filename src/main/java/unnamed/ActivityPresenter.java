package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

/**
 * The signed-in user, the active profile and the device settings. MainReactModule reads the same
 * file by its key strings, so keys such as "user", "profile" and "token" must not change.
 */
public final class ActivityPresenter
        extends SharedPreferencesHelper {

    public ActivityPresenter(Context context) {
        // All fields are stored in the private "UserPrefs" file.
        super(context.getSharedPreferences("UserPrefs", Context.MODE_PRIVATE));
    }

    public Editor edit() {
        return new Editor(getSharedPreferences());
    }

    // Ids read as 0 until a value has been written.

    public LongPrefField userId() {
        return longField("user", 0L);
    }

    public LongPrefField profileId() {
        return longField("profile", 0L);
    }

    public IntPrefField profileTypeId() {
        return intField("profileTypeId", 0);
    }

    public StringPrefField userName() {
        return stringField("username", "");
    }

    public StringPrefField nickname() {
        return stringField("nickname", "");
    }

    public StringPrefField userPicture() {
        return stringField("userPic", "");
    }

    public StringPrefField email() {
        return stringField("email", "");
    }

    public StringPrefField profileName() {
        return stringField("profileName", "");
    }

    public StringPrefField profilePicture() {
        return stringField("profilePicture", "");
    }

    public BooleanPrefField loggedIn() {
        return booleanField("loggedIn", false);
    }

    public StringPrefField apiToken() {
        return stringField("token", "");
    }

    public StringPrefField accessToken() {
        return stringField("accessToken", "");
    }

    public StringPrefField accountName() {
        return stringField("accountName", "");
    }

    public StringPrefField sessionToken() {
        return stringField("sessionToken", "");
    }

    /**
     * The app's version code, sent with every request.
     */
    public IntPrefField appVersion() {
        return intField("appVersion", 0);
    }

    /**
     * A language tag such as "en_US".
     */
    public StringPrefField locale() {
        return stringField("userLocale", "");
    }

    /**
     * Latitude and longitude hold Double.doubleToLongBits of the coordinate; 0 decodes to 0.0.
     */
    public LongPrefField latitude() {
        return longField("lat", 0L);
    }

    public LongPrefField longitude() {
        return longField("lng", 0L);
    }

    /**
     * True once the user has picked a place by hand, so the device location is not used.
     */
    public BooleanPrefField manualLocation() {
        return booleanField("manualLocation", false);
    }

    public StringPrefField country() {
        return stringField("country", "");
    }

    public StringPrefField currency() {
        return stringField("currency", "");
    }

    public BooleanPrefField showExtraOptions() {
        return booleanField("showExtraOptions", false);
    }

    public StringPrefField pushToken() {
        return stringField("pushToken", "");
    }

    /**
     * The master switch for push notifications.
     */
    public BooleanPrefField pushEnabled() {
        return booleanField("pushEnabled", true);
    }

    // One switch per notification type, each on until the user turns it off.

    public BooleanPrefField commentNotificationsEnabled() {
        return booleanField("commentNotificationsEnabled", true);
    }

    public BooleanPrefField followNotificationsEnabled() {
        return booleanField("followNotificationsEnabled", true);
    }

    public BooleanPrefField publicationNoteNotificationsEnabled() {
        return booleanField("publicationNoteNotificationsEnabled", true);
    }

    public BooleanPrefField profileNoteNotificationsEnabled() {
        return booleanField("profileNoteNotificationsEnabled", true);
    }

    public BooleanPrefField chatNotificationsEnabled() {
        return booleanField("chatNotificationsEnabled", true);
    }

    // Messages in the current notification group of each kind; opening the group resets it to 0.

    public IntPrefField publicationNotificationCount() {
        return intField("publicationNotificationCount", 0);
    }

    public IntPrefField profileNotificationCount() {
        return intField("profileNotificationCount", 0);
    }

    public IntPrefField bandNotificationCount() {
        return intField("bandNotificationCount", 0);
    }

    public IntPrefField unreadChatCount() {
        return intField("unreadChatCount", 0);
    }

    public IntPrefField totalUnreadCount() {
        return intField("totalUnreadCount", 0);
    }

    /**
     * Writes several fields at once; nothing is stored until apply().
     */
    public static final class Editor
            extends EditorHelper<Editor> {

        Editor(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public LongPrefEditorField<Editor> userId() {
            return longField("user");
        }

        public LongPrefEditorField<Editor> profileId() {
            return longField("profile");
        }

        public IntPrefEditorField<Editor> profileTypeId() {
            return intField("profileTypeId");
        }

        public StringPrefEditorField<Editor> userName() {
            return stringField("username");
        }

        public StringPrefEditorField<Editor> nickname() {
            return stringField("nickname");
        }

        public StringPrefEditorField<Editor> userPicture() {
            return stringField("userPic");
        }

        public StringPrefEditorField<Editor> email() {
            return stringField("email");
        }

        public StringPrefEditorField<Editor> profileName() {
            return stringField("profileName");
        }

        public StringPrefEditorField<Editor> profilePicture() {
            return stringField("profilePicture");
        }

        public BooleanPrefEditorField<Editor> loggedIn() {
            return booleanField("loggedIn");
        }

        public StringPrefEditorField<Editor> apiToken() {
            return stringField("token");
        }

        public StringPrefEditorField<Editor> accountName() {
            return stringField("accountName");
        }

        public StringPrefEditorField<Editor> sessionToken() {
            return stringField("sessionToken");
        }
    }
}
