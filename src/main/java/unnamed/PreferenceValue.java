package unnamed;

import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.SharedPreferencesCompat;

/**
 * Facade on a single preference value of arbitrary type. Type specialized preference values must
 * implement <br>{@link #readValue(Object)}<br> and<br> {@link #writeValue(Object)} <br>
 * to store their contents.
 *
 * @param <T> The type of preferences data this facade provides access to.
 */
public abstract class PreferenceValue<T>
{
    /**
     * The key used to look up the stored value in the Android {@link SharedPreferences}
     */
    protected final String key;

    /**
     * The Android {@link SharedPreferences} this value is stored in.
     */
    protected final SharedPreferences preferences;

    /**
     * The default value of type T, used when no value is given.
     */
    protected final T defaultValue;

    /**
     * Creates a new facade around a single value in a preference provider.
     *
     * @param preferences  The preferences implementation backing the facade.
     * @param key          The key of the value in the provider.
     * @param defaultValue The default value passed to {@link #readValue(Object)} by {@link #get()}.
     */
    public PreferenceValue(final SharedPreferences preferences, final String key,
                           final T defaultValue)
    {
        super();
        this.preferences = preferences;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    /**
     * Getter to the Android {@link SharedPreferences.Editor} to write to the underlying
     * Android {@link SharedPreferences} backing this object.
     *
     * @return The editor to the Android {@link SharedPreferences.Editor}
     */
    protected SharedPreferences.Editor editor()
    {
        // Every call returns a new editor, so a change must be applied on the same editor it was
        // made on.
        return this.preferences.edit();
    }

    /**
     * Checks whether the preferences contain a value with the set {@link #key}.
     *
     * @return True if the key is present, false otherwise.
     */
    public final boolean isSet()
    {
        // This reports whether the key is stored, not whether the value differs from the default.
        // After set(null) it is true.
        return this.preferences.contains(this.key);
    }

    /**
     * @return Returns the value of the preference facet stored using the preference facets key and
     * using the {@link #defaultValue} of this facet as default.
     */
    public final T get()
    {
        // get always supplies the configured default; callers may call readValue directly with a
        // different one.
        return this.readValue(this.defaultValue);
    }

    /**
     * Sets the preference value facet based on the value provided. If the provided value is null
     * then the value of this facet will be set to the facets default value.
     *
     * @param value The value of the facet this preference implements; or null to indicate this
     *              facets default value.
     */
    public final void set(final T value)
    {
        // Null is never written. set(null) stores the default value and keeps the key, while
        // clear() removes the key so that isSet turns false.
        this.writeValue(value != null ? value : this.defaultValue);
    }

    /**
     * Removes the preference facet's key from the preferences.
     */
    public final void clear()
    {
        // The removal is applied through SharedPreferencesCompat.apply on a new editor.
        SharedPreferencesCompat.apply(this.editor().remove(this.key));
    }

    /**
     * @param defaultValue The default value to be applied if the value is missing.
     * @return The value read from the corresponding preference.
     */
    public abstract T readValue(T defaultValue);

    /**
     * @param value The value to write to the preferences as the value represented by this
     *              {@link PreferenceValue}.
     */
    protected abstract void writeValue(T value);
}
