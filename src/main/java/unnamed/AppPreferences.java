package unnamed;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class AppPreferences
        extends SharedPreferencesHelper {

    public AppPreferences(Context context) {
        // All fields are stored in the private "AppPreferences" file.
        super(context.getSharedPreferences("AppPreferences", Context.MODE_PRIVATE));
    }

    /**
     * Whether to explain that an uploaded video or audio is still being processed. On until the
     * user ticks "don't show again".
     */
    public BooleanPrefField processingSetting() {
        return booleanField("processingSetting", true);
    }

    /**
     * Whether the hint with this tag was shown; each hint shows once.
     */
    public BooleanPrefField hintShown(String tag) {
        return booleanField("hintShown_" + tag, false);
    }
}
