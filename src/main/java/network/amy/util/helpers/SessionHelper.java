/*
 * Sets up a SessionRepository connection. The constructor builds the header interceptor, applies
 * the default timeouts to the repository's client and registers this object as its network error
 * listener. Errors reach the inherited no-op onMessageError. create builds a new instance on each
 * call and passes the payload on unchanged.
 */
package network.amy.util.helpers;

import android.content.Context;

import unnamed.AppPreferences;
import unnamed.NetworkErrorHandler;
import unnamed.NotificationConfigHelper;
import unnamed.PreferenceStore;
import unnamed.SessionRepository;
import unnamed.ActivityPresenter;

public final class SessionHelper extends BaseHelper {

    private Context appContext;

    private Object payload;

    /**
     * Sets up the session connection.
     *
     * @param context the context to inject to.
     */
    private SessionHelper(final Context context, final Object payload) {
        this.appContext = context;
        this.payload = payload;

        // These objects are built with the given context and are not stored in this helper.
        new PreferenceStore(this.appContext);
        new AppPreferences(this.appContext);
        new ActivityPresenter(this.appContext);
        AnalyticsTracker.create(this.appContext, this.payload);
	    // headerInterceptor must exist before applyDefaultTimeouts uses it.
	    this.headerInterceptor = NotificationConfigHelper.getInstance(this.appContext, this.payload);
	    this.context = this.appContext;
	    SessionRepository sessionRepository = new SessionRepository();
	    // connection must be set before handleNetworkError, which receives it as the client to
	    // watch.
	    this.connection = sessionRepository;
	    NetworkErrorHandler.applyDefaultTimeouts(sessionRepository.getClient(), this.headerInterceptor);
	    NetworkErrorHandler.handleNetworkError(this.connection, this.context, this, false);
    }

    /**
     * Return SessionHelper.
     *
     * @param context The context.
     * @return SessionHelper.
     */
    public static SessionHelper create(final Context context, final Object payload) {
        // Unlike ProviderHelper.create, the payload is passed through to the constructor.
        return new SessionHelper(context, payload);
    }
}
