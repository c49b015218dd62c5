package unnamed;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class AppState
        extends SharedPreferencesHelper {

    public AppState(Context context) {
        // All fields are stored in the private "AppState" file.
        super(context.getSharedPreferences("AppState", Context.MODE_PRIVATE));
    }

    /**
     * Set when the active profile follows or unfollows someone, so lists of follows reload.
     */
    public BooleanPrefField followsChanged() {
        return booleanField("followsChanged", false);
    }
}
