/*
 * Converts profiles and follow records into ContentValues rows for the profiles and profile_follow
 * tables, and reads a follow record back from a cursor. DATE_FORMAT is shared:
 * toFollowContentValues writes the created column with it and fromCursor parses the column with
 * it. Changing the pattern therefore leaves rows written before the change unreadable as dates.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import com.fleeber.api.domain.Profile;
import com.fleeber.api.domain.follows.ProfileFollow;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Turns profiles into rows of the profiles table, and holds the date format of the created
 * columns.
 */
public final class ProfileValues {

    /**
     * Locale.US keeps the digits and separators fixed whatever the device locale, so text written
     * on one device parses back the same way.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    private ProfileValues() {
    }

    /**
     * Each profile becomes one row, in list order, under the column names of
     * ProfileContract.PROJECTION. An empty list gives an empty array.
     */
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

    /**
     * Follow records as rows of the profile_follow table.
     */
    public static ContentValues[] toFollowContentValues(List<ProfileFollow> follows) {
        ContentValues[] rows = new ContentValues[follows.size()];
        for (int i = 0; i < rows.length; i++) {
            ProfileFollow follow = follows.get(i);
            rows[i] = new ContentValues();
            rows[i].put("id_profile", follow.getProfileID());
            // Stored as 1 or 0 because fromCursor treats only 1 as following.
            rows[i].put("has_follow", follow.isFollow() ? 1 : 0);
            // Without a created date the key is left out of the row rather than written as null.
            if (follow.getCreated() != null) {
                rows[i].put("created", DATE_FORMAT.format(follow.getCreated()));
            }
        }
        return rows;
    }

    /**
     * The follow record at the cursor's row, which holds the columns of ProfileFollowColumns.
     */
    public static ProfileFollow fromCursor(Cursor cursor) {
        ProfileFollow follow = new ProfileFollow();
        follow.setProfileID(cursor.getLong(cursor.getColumnIndexOrThrow("id_profile")));
        follow.setFollow(cursor.getInt(cursor.getColumnIndexOrThrow("has_follow")) == 1);
        String created = cursor.getString(cursor.getColumnIndexOrThrow("created"));
        // A null column leaves created unset. Text the pattern cannot parse sets created to null
        // instead of failing the read.
        if (created != null) {
            try {
                follow.setCreated(DATE_FORMAT.parse(created));
            } catch (ParseException e) {
                follow.setCreated(null);
            }
        }
        return follow;
    }
}
