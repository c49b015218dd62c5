package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Helpers for media files picked through the content providers.
 */
public final class MediaUtils {

    /** Date stamp of media file names. */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);

    private MediaUtils() {
    }

    /**
     * The file path ("_data" column) of the first row the provider gives for the uri and
     * selection, or null when there is none.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        if (uri == null) {
            return null;
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[] {"_data"}, selection,
                selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            }
        }
        return null;
    }
}
