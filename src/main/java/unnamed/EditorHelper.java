package unnamed;

import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.SharedPreferencesCompat;

/**
 * Collects changes to shared preferences in one editor; apply() stores them all at once.
 *
 * @param <T> The concrete helper, returned by the field builders so calls can chain.
 */
public abstract class EditorHelper<T extends EditorHelper<T>> {

    private final SharedPreferences.Editor editor;

    public EditorHelper(SharedPreferences sharedPreferences) {
        editor = sharedPreferences.edit();
    }

    /** The editor the field builders write into. */
    SharedPreferences.Editor getEditor() {
        return editor;
    }

    /** Stores every change made so far. */
    public final void apply() {
        SharedPreferencesCompat.apply(editor);
    }
}
