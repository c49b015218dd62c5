package unnamed;

import android.content.ContentValues;

import com.fleeber.api.domain.Profile;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Turns profiles into rows of the profiles table, and holds the date format of the created
 * columns.
 */
public final class ProfileValues {

    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    private ProfileValues() {
    }

    public static ContentValues[] toContentValues(List<Profile> profiles) {
        ContentValues[] rows = new ContentValues[profiles.size()];
        for (int i = 0; i < rows.length; i++) {
            Profile profile = profiles.get(i);
            rows[i] = new ContentValues();
            rows[i].put("_id", profile.getId());
            rows[i].put("name", profile.getName());
            rows[i].put("picture", profile.getAvatar());
            rows[i].put("profileType", profile.getProfileTypeId());
        }
        return rows;
    }
}
