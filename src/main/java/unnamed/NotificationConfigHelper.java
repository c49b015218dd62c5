package unnamed;

import android.content.Context;

/**
 * Bean factory of HeaderInterceptor: each bean reads the signed-in user from the UserPrefs file
 * of the context it is built for.
 */
public final class NotificationConfigHelper extends HeaderInterceptor {

    private NotificationConfigHelper(Context context) {
        this.context = context;
        this.settings = new ActivityPresenter(context);
    }

    /**
     * A new bean for the context. The root fragment beans may be built for is not used.
     */
    public static NotificationConfigHelper getInstance(Context context, Object rootFragment) {
        return new NotificationConfigHelper(context);
    }
}
