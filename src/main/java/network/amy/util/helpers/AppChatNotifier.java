/*
 * Gives out one shared ChatNotifier built on the application context, creating it on first
 * request. Creation fills the inherited settings, prefs, chatPrefs and context fields that
 * addMessages and showNotification read. It runs with ActivityInjector's current value set to null
 * and puts the earlier value back afterwards. Later calls ignore their context argument and return
 * the same instance.
 */
package network.amy.util.helpers;

import android.content.Context;

import unnamed.ActivityInjector;
import unnamed.AppStatePreferences;
import unnamed.NotificationPrefs;
import unnamed.ActivityPresenter;

public final class AppChatNotifier extends ChatNotifier {

    private Context beanContext;
    private static AppChatNotifier instance = null;

    public static AppChatNotifier getInstance(Context context) {
        if (null == instance) {
            ActivityInjector activityInjector = ActivityInjector.setCurrent(null);
            // The application context is kept instead of the caller's, so the singleton does not
            // hold on to an activity.
            instance = new AppChatNotifier(context.getApplicationContext());
            instance.settings = new NotificationPrefs(instance.beanContext);
            instance.prefs = new ActivityPresenter(instance.beanContext);
            instance.chatPrefs = new AppStatePreferences(instance.beanContext);
            instance.context = instance.beanContext;
            ActivityInjector.setCurrent(activityInjector);
        }
        return instance;
    }

    private AppChatNotifier(Context context) {
        this.beanContext = context;
    }
}
