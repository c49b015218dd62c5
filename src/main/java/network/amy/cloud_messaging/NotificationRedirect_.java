package network.amy.cloud_messaging;

import android.os.Bundle;

import network.amy.util.helpers.AnalyticsTracker;
import network.amy.util.helpers.AppChatNotifier;

import unnamed.ActivityInjector;
import unnamed.ActivityPresenter;
import unnamed.NotificationConfigHelper;
import unnamed.NotificationsRestClient;

/**
 * Injects the preferences, the notifications client and the helpers before NotificationRedirect
 * runs; it shows no views.
 */
public final class NotificationRedirect_ extends NotificationRedirect {
    private final ActivityInjector injector = new ActivityInjector();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Beans created here register with this injector, not with an outer one.
        ActivityInjector previous = ActivityInjector.setCurrent(this.injector);
        this.preferences = new ActivityPresenter(this);
        this.apiService = new NotificationsRestClient();
        this.analyticsTracker = AnalyticsTracker.create(this, null);
        this.notificationClearer = AppChatNotifier.getInstance(this);
        this.headerInterceptor = NotificationConfigHelper.getInstance(this, null);
        super.onCreate(savedInstanceState);
        ActivityInjector.setCurrent(previous);
    }
}
