package network.amy.util.helpers;

import android.content.Context;

import unnamed.ActivityPresenter;

/**
 * Factory to create currency helper.
 */
public final class CurrencyHelperFactory extends CurrencyHelper {

    /**
     * Only userPrefs of CurrencyHelper is set here. create always passes a null payload.
     */
    private Context context;

    private Object payload;

    /**
     * Hidden constructor.
     */
    private CurrencyHelperFactory(final Context context, final Object payload) {
        this.context = context;
        this.payload = payload;
        // UserPrefs is built from the context as given, not from its application context.
        this.userPrefs = new ActivityPresenter(context);
    }

    /**
     * Create the CurrencyHelper.
     *
     * @param context the context.
     * @return CurrencyHelper.
     */
    public static CurrencyHelperFactory create(final Context context, final Object payload) {
        return new CurrencyHelperFactory(context, null);
    }
}
