/*
 * Stores a long preference under a fixed key and reads it back, falling back to a value kept as a
 * decimal string.
 */
package unnamed;

import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.SharedPreferencesCompat;

public final class LongPreference extends PreferenceValue<Long> {

  LongPreference(SharedPreferences preferences, String key, Long defaultValue) {
    super(preferences, key, defaultValue);
  }

  @Override
  public Long readValue(Long defaultValue) {
    // If the stored entry is not a long, getLong throws ClassCastException and the entry is read
    // again as a string, so a stored "42" yields 42L.
    try {
      return this.preferences.getLong(this.key, defaultValue);
    } catch (ClassCastException e) {
      try {
        return Long.parseLong(
            this.preferences.getString(this.key, String.valueOf(defaultValue)));
      } catch (Exception ignored) {
        // not usable as a number either, report the original type error
        throw e;
      }
    }
  }

  @Override
  protected void writeValue(Long value) {
    SharedPreferencesCompat.apply(this.editor().putLong(this.key, value));
  }
}
