package network.amy.util.helpers;

import android.content.Context;

/**
 * Bean of the configuration a screen is built with: the context it was attached to.
 */
public final class ConfigHelper {

    private final Context context;

    private ConfigHelper(Context context) {
        this.context = context;
    }

    public static ConfigHelper attach(Context context) {
        return new ConfigHelper(context);
    }
}
