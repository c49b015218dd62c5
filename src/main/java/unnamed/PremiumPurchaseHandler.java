/*
 * Builds a purchase handler whose collaborators are all created in init before getInstance returns
 * it. The payment client gets default timeouts and network error handling only after the session
 * interceptor exists. The billing connection's two callbacks set billingService and googleBilling
 * together, so googleBilling is true only while a connected service is held. startPayment wraps
 * the inherited payment flow in a TaskScheduler task; the superclass does the payment work itself.
 */
package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;
import com.fleeber.api.domain.enumx.PaymentSupplier;
import com.fleeber.api.domain.enumx.PaymentTypeRaw;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalService;

import java.math.BigDecimal;

import network.amy.util.helpers.AnalyticsTracker;

/**
 * The InAppPurchaseHandler bean: each getInstance call wires a new handler for the context, binds
 * Google's billing service, starts the PayPal service, and runs the payment's server calls on
 * TaskScheduler.
 */
public final class PremiumPurchaseHandler extends InAppPurchaseHandler {

    private PremiumPurchaseHandler(Context context) {
        this.context = context;
    }

    public static PremiumPurchaseHandler getInstance(Context context) {
        PremiumPurchaseHandler bean = new PremiumPurchaseHandler(context);
        bean.init();
        return bean;
    }

    private void init() {
        // The current ActivityInjector value is cleared while the fields are built and put back at
        // the end, so the value it held before the call is current again afterwards.
        ActivityInjector previous = ActivityInjector.setCurrent(null);
        premiumPrefs = new PreferenceStore(context);
        helper = AnalyticsTracker.create(context, null);
        paymentApi = new LoyaltyApiClient();
        userSession = NotificationConfigHelper.getInstance(context, null);
        // This call needs paymentApi and userSession to be assigned already, so it must stay below
        // both of them.
        NetworkErrorHandler.applyDefaultTimeouts(paymentApi.getRestClient(), userSession);
        NetworkErrorHandler.handleNetworkError(paymentApi, context, this, false);
        payPalConfig = new PayPalConfiguration();
        Intent payPal = new Intent(context, PayPalService.class);
        payPal.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, payPalConfig);
        context.startService(payPal);
        billingConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                billingService = IInAppBillingService.Stub.asInterface(service);
                googleBilling = true;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                billingService = null;
                googleBilling = false;
            }
        };
        // The package is set because bindService does not accept implicit intents on current
        // Android.
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        billing.setPackage("com.android.vending");
        // The service is bound on the application context instead of the given one, so the binding
        // does not belong to an activity that may be passed in.
        context.getApplicationContext().bindService(billing, billingConnection, Context.BIND_AUTO_CREATE);
        ActivityInjector.setCurrent(previous);
    }

    @Override
    public void startPayment(final PaymentTypeRaw paymentType, final PaymentSupplier paymentSupplier, final String s,
                             final BigDecimal bigDecimal, final Activity activity) {
        TaskScheduler.execute(new TaskScheduler.Task("", 0L, "") {
            @Override
            public void runTask() {
                // The qualified super reaches the inherited startPayment; a plain call here would
                // run this override again and only schedule another task.
                PremiumPurchaseHandler.super.startPayment(paymentType, paymentSupplier, s, bigDecimal, activity);
            }
        });
    }
}
