package unnamed;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Locale;

import org.springframework.http.converter.HttpMessageConverter;

/**
 * Small string helpers shared by the app and its library copies, plus the bundle, inflate and
 * converter helpers the app's screens and REST clients share.
 */
public final class Strings {

    private Strings() {
    }

    /**
     * A builder that starts with the given text.
     */
    public static StringBuilder newBuilder(String start) {
        StringBuilder sb = new StringBuilder();
        sb.append(start);
        return sb;
    }

    /**
     * A builder holding the three texts in order.
     */
    public static StringBuilder joinedBuilder(String first, String second, String third) {
        return newBuilder(first).append(second).append(third);
    }

    public static String concat(String text, long value) {
        return text + value;
    }

    /**
     * The two texts joined.
     */
    public static String concat(String first, String second) {
        return first + second;
    }

    /**
     * The text, the number and the second text joined.
     */
    public static String concat(String first, int value, String second) {
        return first + value + second;
    }

    /**
     * Appends the class name and a separator to the builder.
     */
    public static void appendClassName(Class<?> cls, StringBuilder sb, String separator) {
        sb.append(cls.getName());
        sb.append(separator);
    }

    /**
     * Appends the class name and returns the whole text.
     */
    public static String appendClassName(Class<?> cls, StringBuilder sb) {
        return sb.append(cls.getName()).toString();
    }

    /**
     * Appends both texts and returns the whole text.
     */
    public static String appendAndToString(StringBuilder sb, String first, String second) {
        sb.append(first);
        sb.append(second);
        return sb.toString();
    }

    /**
     * A bundle holding one text under its key.
     */
    public static Bundle bundleWith(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    /**
     * A bundle holding two texts under their keys.
     */
    public static Bundle bundleOf(String firstKey, String firstValue, String secondKey, String secondValue) {
        Bundle bundle = bundleWith(firstKey, firstValue);
        bundle.putString(secondKey, secondValue);
        return bundle;
    }

    /**
     * Inflates the layout with the parent's context, into root when attach is true.
     */
    public static View inflate(ViewGroup parent, int layout, ViewGroup root, boolean attach) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, root, attach);
    }

    /**
     * Adds the Gson converter, which reads and writes JSON bodies, to a REST client's converters.
     */
    public static void addConverters(List<HttpMessageConverter<?>> converters) {
        converters.add(new GsonHttpConverter());
    }

    /**
     * The key of the current locale, e.g. "en_US", as the server's locale-keyed texts use it.
     */
    public static String localeKey() {
        return Locale.getDefault().toString();
    }

    /**
     * The locale of a key such as "pt_BR" or "en"; the reverse of localeKey().
     */
    public static Locale toLocale(String key) {
        String[] parts = key.split("_", 3);
        if (parts.length == 1) {
            return new Locale(parts[0]);
        }
        return parts.length == 2 ? new Locale(parts[0], parts[1]) : new Locale(parts[0], parts[1], parts[2]);
    }

    /**
     * Keeps the user's locale key in the prefs and makes it the language of the app and the
     * given screen.
     */
    public static void setLocale(ActivityPresenter prefs, Activity activity, String key) {
        prefs.locale().put(key);
        Locale locale = toLocale(key);
        Locale.setDefault(locale);
        Resources[] resources = {activity.getResources(), activity.getApplicationContext().getResources()};
        for (Resources res : resources) {
            Configuration config = new Configuration(res.getConfiguration());
            config.setLocale(locale);
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }
}
