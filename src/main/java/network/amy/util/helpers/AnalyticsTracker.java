/*
 * Builds an EventTracker whose app and analytics fields come from the AmyApplication instance, so
 * every inherited log method sends Firebase events through the application's analytics object.
 */
package network.amy.util.helpers;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import network.amy.AmyApplication;

public final class AnalyticsTracker extends EventTracker {

    private Object payload;

    private AnalyticsTracker(Context context, Object payload) {
        this.payload = payload;
        this.app = AmyApplication.getInstance();
        this.analytics =
            FirebaseAnalytics.getInstance(this.app);
    }

    /**
     * Create the analytics tracker.
     *
     * @param context the context.
     * @return AnalyticsTracker instance
     */
    public static AnalyticsTracker create(Context context, Object payload) {
        // Each call makes a new tracker; no instance is cached.
        return new AnalyticsTracker(context, payload);
    }
}
