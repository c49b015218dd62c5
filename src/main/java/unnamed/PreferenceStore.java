/*
 * Keeps the premium subscription state in a private preferences file and reads and writes it
 * through the helper library. Each reader method returns a field bound to a key and a default, and
 * edit() returns an Editor whose methods of the same names write three of those keys. Readers and
 * editor share the key strings, so renaming a key on one side alone would hide writes from reads.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

/**
 * The premium subscription: whether it is active, its code and until when it runs.
 */
public final class PreferenceStore
        extends SharedPreferencesHelper {

    public PreferenceStore(Context context) {
        // All fields are stored in the private "PreferenceStore" file.
        super(context.getSharedPreferences("PreferenceStore", Context.MODE_PRIVATE));
    }

    public Editor edit() {
        // The editor wraps the same preferences as the readers, so its writes show up in them.
        return new Editor(getSharedPreferences());
    }

    public BooleanPrefField premiumActive() {
        return booleanField("premiumActive", false);
    }

    public StringPrefField premiumCode() {
        return stringField("premiumCode", "");
    }

    public LongPrefField premiumValidUntil() {
        // Reads 0 when the key was never written.
        return longField("premiumValidUntil", 0L);
    }

    /**
     * The Play purchase token, consumed once the premium period is over.
     */
    public StringPrefField purchaseCode() {
        return stringField("purchaseCode", "");
    }

    public static final class Editor
            extends EditorHelper<Editor> {

        Editor(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public BooleanPrefEditorField<Editor> premiumActive() {
            return booleanField("premiumActive");
        }

        public StringPrefEditorField<Editor> premiumCode() {
            return stringField("premiumCode");
        }

        public LongPrefEditorField<Editor> premiumValidUntil() {
            // The key string must match premiumValidUntil() above.
            return longField("premiumValidUntil");
        }
    }
}
