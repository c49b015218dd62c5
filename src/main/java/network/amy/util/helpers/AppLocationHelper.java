/*
 * Gives out one shared LocationHelper, built on first request from the application context.
 * Creation fills the inherited prefs, app, headerInterceptor and geoService fields and then calls
 * setup(), all while ActivityInjector's current value is null; the earlier value is put back at
 * the end. Callers still have to call start() with an activity before any location is requested.
 */
package network.amy.util.helpers;

import android.content.Context;

import network.amy.AmyApplication;

import unnamed.ActivityInjector;
import unnamed.NotificationConfigHelper;
import unnamed.MarketApiClient;
import unnamed.ActivityPresenter;

public final class AppLocationHelper extends LocationHelper {

    private Context context;
    private static AppLocationHelper instance = null;

    public static AppLocationHelper getInstance(Context context) {
        if (null == instance) {
            ActivityInjector activityInjector = ActivityInjector.setCurrent(null);
            Context applicationContext = context.getApplicationContext();
            instance = new AppLocationHelper(applicationContext);
            instance.prefs = new ActivityPresenter(applicationContext);
            instance.app = AmyApplication.getInstance();
            AnalyticsTracker.create(instance.context, null);
            instance.headerInterceptor = NotificationConfigHelper.getInstance(instance.context, null);
            // geoService is typed RestClientErrorHandling in LocationHelper, but setup() and
            // ResolveLocationTask cast it to MarketApiClient, so it must stay that class.
            instance.geoService = new MarketApiClient();
            // Runs last because setup() reads geoService, headerInterceptor and app, which must be set
            // first.
            instance.setup();
            ActivityInjector.setCurrent(activityInjector);
        }
        return instance;
    }

    private AppLocationHelper(Context context) {
        this.context = context;
    }
}
