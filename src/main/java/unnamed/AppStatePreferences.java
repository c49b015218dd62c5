/*
 * Exposes typed fields over the private shared preferences file "IsRunningPrefs". It has two
 * boolean flags, keyed chatList and mainActivity, which default to false, and a long keyed
 * somePrivateChat, which defaults to 0.
 */
package unnamed;

import android.content.Context;

import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class AppStatePreferences
        extends SharedPreferencesHelper {

    public AppStatePreferences(Context context) {
        super(context.getSharedPreferences("IsRunningPrefs", Context.MODE_PRIVATE));
    }

    public BooleanPrefField getChatList() {
        return booleanField("chatList", false);
    }

    public BooleanPrefField getMainActivity() {
        return booleanField("mainActivity", false);
    }

    public LongPrefField getPrivateChat() {
        return longField("somePrivateChat", 0L);
    }
}
