/*
 * JavaScript bridge for a WebView. startPayment notifies the hosting Activity when it implements
 * PaymentActivity, then maps the two name strings to enums. It picks a fixed price from the
 * payment type's ordinal and passes everything to InAppPurchaseHandler with currency "BRL".
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.fleeber.api.domain.enumx.PaymentSupplier;
import com.fleeber.api.domain.enumx.PaymentTypeRaw;

import java.math.BigDecimal;

public class PaymentJsBridge extends WebAppInterface {

    final InAppPurchaseHandler handler;
    final Activity activity;

    public PaymentJsBridge(InAppPurchaseHandler handler, Context context, Activity activity) {
        super(context);
        this.handler = handler;
        this.activity = activity;
    }

    /**
     * Called from page script on the WebView's JavaScript thread, not the main thread, so
     * onPaymentStarted also runs there.
     */
    @JavascriptInterface
    public void startPayment(String paymentSupplier, String paymentType) {
        if (PaymentActivity.class.isAssignableFrom(activity.getClass())) {
            ((PaymentActivity) activity).onPaymentStarted();
        }

        // valueOf throws IllegalArgumentException on an unknown name, and this happens after
        // onPaymentStarted has already run.
        PaymentSupplier paySippli = PaymentSupplier.valueOf(paymentSupplier);
        PaymentTypeRaw payT = PaymentTypeRaw.valueOf(paymentType);

        BigDecimal price = null;
        // Only ordinals 0 and 1 get a price; any other type reaches the handler with a null price.
        switch (payT.ordinal()) {
            case 0:
                // The double 7.50 is exact in binary, so this is 7.5 with scale 1, not 7.50.
                price = new BigDecimal(7.50);
                break;
            case 1:
                price = new BigDecimal(30);
                break;
        }

        handler.startPayment(payT, paySippli, "BRL", price, activity);
    }

    public interface PaymentActivity {

        void onPaymentStarted();

    }

}
