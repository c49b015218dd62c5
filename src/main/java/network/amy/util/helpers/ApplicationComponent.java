/*
 * Builds a MediaCache whose inherited appPreferences, userPrefs and appContext fields are filled
 * from the given context in the constructor. Each create call makes a fresh instance; nothing is
 * cached or shared.
 */
package network.amy.util.helpers;

import android.content.Context;

import unnamed.AppPreferences;
import unnamed.ActivityPresenter;

public final class ApplicationComponent extends MediaCache {

    private Context context;
    private Object data;

    private ApplicationComponent(Context context, Object data) {
        this.context = context;
        this.data = data;
        this.appPreferences = new AppPreferences(context);
        this.userPrefs = new ActivityPresenter(this.context);
        this.appContext = this.context;
    }

    public static ApplicationComponent create(Context context, Object data) {
        return new ApplicationComponent(context, data);
    }
}
