/*
 * Runs premium purchases through either the Google Play in-app billing service or the PayPal SDK
 * and reports results as a "purchaseFinalized" broadcast with a success flag. startPayment gets
 * paymentData from the server's checkout and launches the provider's screen. The activity result
 * must then be forwarded to onActivityResult. There, a Google purchase's signature and payload are
 * checked, and verifyAndSavePremium asks the server to grant premium and stores the outcome in
 * premiumPrefs. paymentData and developerPayload carry state from starting a purchase to finishing
 * it. checkPremiumExpiry acts once the stored expiry has passed.
 */
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.fleeber.api.domain.enumx.PaymentSupplier;
import com.fleeber.api.domain.enumx.PaymentTypeRaw;
import com.fleeber.api.domain.payment.PaymentData;
import com.fleeber.api.domain.payment.PremiumPaymentDetails;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import network.amy.util.helpers.EventTracker;

import java.math.BigDecimal;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.web.client.HttpStatusCodeException;

public class InAppPurchaseHandler implements NetworkErrorHandler.MessageErrorListener {

    PreferenceStore premiumPrefs;

    Context context;

    EventTracker helper;

    LoyaltyApiClient paymentApi;

    HeaderInterceptor userSession;

    /**
     * Set by startPayment, given the Google price and purchase token along the way, and sent to
     * the server by verifyAndSavePremium.
     */
    PaymentData paymentData;

    PayPalConfiguration payPalConfig;

    IInAppBillingService billingService;

    ServiceConnection billingConnection;

    /**
     * While false, purchase fails at once, and an expired premium goes to the delayed task instead
     * of consuming the purchase.
     */
    boolean googleBilling = false;

    /**
     * Saved by purchase; the developerPayload in the purchase JSON returned for code 713 must
     * equal it.
     */
    String developerPayload;

    /**
     * Sends every field of paymentData to the server, so the payment code must already be set on
     * it. A non-null reply marks premium active and stores its premium code and its expiry in
     * milliseconds; a null reply changes nothing and returns false.
     */
    private boolean verifyAndSavePremium(String paymentCode) {
        PremiumPaymentDetails premiumDetails = paymentApi.becomePremium(paymentData.getPaymentSupplier(),
                paymentData.getId(), paymentData.getPayerCode(), paymentData.getPayload(), paymentData.getPaymentCode(), paymentData
                        .getCurrencyCode(), paymentData.getFee().doubleValue());

        if (premiumDetails != null) {
            premiumPrefs.premiumActive().put(true);
            premiumPrefs.premiumCode().put(premiumDetails.getUserData().getPremiumCode());
            premiumPrefs.premiumValidUntil().put(premiumDetails.getValidUntil().getTime());
            // Only the Google path passes a token, and only then is the premium code also saved as
            // purchaseCode, which checkPremiumExpiry later consumes.
            if (paymentCode != null) {
                premiumPrefs.purchaseCode().put(premiumDetails.getUserData().getPremiumCode());
            }
            return true;
        }

        return false;
    }

    /**
     * Reports success=true without the paid extra.
     */
    private void broadcastSuccess() {
        Intent intent = new Intent("purchaseFinalized");
        intent.putExtra("success", true);
        context.sendBroadcast(intent);
    }


    /**
     * Does nothing until the stored expiry time lies before the current time.
     */
    public void checkPremiumExpiry() {
        if (((Long) premiumPrefs.premiumValidUntil().get()).compareTo(System.currentTimeMillis()) < 0) {
            // On the Google path it clears the active flag and consumes the stored code with
            // billing API version 3, so the item can be bought again; a RemoteException is
            // ignored.
            if (googleBilling) {
                if ((boolean) premiumPrefs.premiumActive().get()) {
                    premiumPrefs.premiumActive().put(false);
                }
                if (premiumPrefs.purchaseCode().get() != null && !premiumPrefs.purchaseCode().get().equals("")) {
                    try {
                        billingService.consumePurchase(3, context.getPackageName(), (String) premiumPrefs.purchaseCode().get());
                    } catch (RemoteException e) {
                    }
                }
            }

            else {
                // Otherwise the check goes to a DelayedCheckTask with 500L and empty strings; the
                // cast requires this object to be a PremiumPurchaseHandler.
                DelayedCheckTask currentTask = new DelayedCheckTask((PremiumPurchaseHandler) this, "", 500L, "");
                TaskScheduler.execute(currentTask);
            }
        }
    }

    /**
     * Arguments are the request code, the result code and the result data. Every path that does
     * not return early ends in the success=false broadcast at the bottom.
     */
    public void onActivityResult(int i, int i2, Intent intent) {
        if (i == 712) {
            // -1 is Activity.RESULT_OK; in that case the server is asked to grant premium, and
            // success leads to a paid broadcast.
            if (i2 == -1) {
                PaymentConfirmation confirm = intent.getParcelableExtra("com.paypal.android.sdk.paymentConfirmation");
                if (confirm != null) {
                    try {
                        confirm.toJSONObject().toString(4);
                    } catch (JSONException e) {
                    }
                }
                // the server grants premium once PayPal has told it the payment was made
                if (verifyAndSavePremium(null)) {
                    Intent paid = new Intent("purchaseFinalized");
                    paid.putExtra("success", true);
                    paid.putExtra("paid", true);
                    context.sendBroadcast(paid);
                    return;
                }
            } else if (i2 != 0) {
                // Result 2 gets the same broadcast as a cancel (0); other codes fall through to
                // the failure broadcast.
                if (i2 == 2) {
                    broadcastSuccess();
                }
            } else {
                broadcastSuccess();
            }
        }

        if (i == 713) {
            // A missing RESPONSE_CODE defaults to 1, the billing code for a user cancel.
            int intExtra = intent.getIntExtra("RESPONSE_CODE", 1);
            String stringExtra = intent.getStringExtra("INAPP_PURCHASE_DATA");
            String stringExtra2 = intent.getStringExtra("INAPP_DATA_SIGNATURE");

            // The signature is checked when the response is 0 (OK) or a signature came back; a
            // failed check reports success=false and stops.
            if (intExtra == 0 || (stringExtra2 != null && !stringExtra2.equals(""))) {
                // The licence key is stored XOR-masked and Base64 encoded
                char[] maskedKey = new String(Base64.decode("Pjw5MiYYNQ4kCw4UCg4baVoYXTE0ITUpMzUPJS00XSMoO2chLAo4NjEhKjNHEDIcEU40HxhgCioaGy85GBtEPidJKlUVITYRfxMfCUM5RSdYGwQRUAoJKAgPRUpQX1VBATYxLis6a19ZPyA7UyYfKj4iQT4+AkAdWwY2Gh8PBgwiWw4WHDU5FwciATZ0LyUkADUfIHgpGw4KN18RPAYuJlMZXAcADQVlOxc6BkYBFyQiBnQrXhQdVjxGHUwBDyIfOwkpJV8uUwMQChMhQhtIOyxLOwAhGDpBdjcKDCwtASZMFCxcEQ8xMQYLHSYeLkpQKFBZaA0ZVAQGNDREXQMxXi4MDTgWEVwtCgwSOhRJPzQROFYADDYoLT14GxwCKxMqRQUUHzIrFDYqJQo9eyYsHx8nPkElGQVwPikNVSoGPh4UCVkJEjM2GiA4EypaNihQTidLLyEhG14hNSYxMXIgNg1TNlQQaRQhNAFFPBZWMSQDPCkpFCxRPEM5XRgcDAkCWwU9BCc9JCc=",
                        0)).toCharArray();
                char[] mask = "support@app.example".toCharArray();
                // Each masked char is XORed with the mask char at the same index modulo the mask
                // length, so the mask repeats along the key.
                char[] unmaskedKey = new char[maskedKey.length];
                for (int index = 0; index < maskedKey.length; index++) {
                    unmaskedKey[index] = (char) (maskedKey[index] ^ mask[index % mask.length]);
                }
                String licenseKey = new String(unmaskedKey);

                boolean verifyValidSignature = false;
                // Verification runs only when the purchase data, key and signature are all
                // non-empty; otherwise verifyValidSignature stays false.
                if (!TextUtils.isEmpty(stringExtra) && !TextUtils.isEmpty(licenseKey) && !TextUtils.isEmpty(stringExtra2)) {
                    PublicKey publicKey;
                    try {
                        byte[] keyBytes = Base64.decode(licenseKey, 0);
                        // The key must be Base64 of an X.509-encoded RSA public key; a malformed
                        // key throws out of this method instead of broadcasting.
                        publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
                    } catch (NoSuchAlgorithmException e) {
                        throw new RuntimeException(e);
                    } catch (InvalidKeySpecException e) {
                        throw new IllegalArgumentException(e);
                    }
                    byte[] signatureBytes = null;
                    try {
                        // A signature that is not valid Base64 leaves signatureBytes null, so the
                        // check fails.
                        signatureBytes = Base64.decode(stringExtra2, 0);
                    } catch (IllegalArgumentException e) {
                    }
                    if (signatureBytes != null) {
                        try {
                            // SHA1withRSA over the purchase JSON bytes, in the default charset,
                            // must match the signature; any exception here counts as invalid.
                            Signature signature = Signature.getInstance("SHA1withRSA");
                            signature.initVerify(publicKey);
                            signature.update(stringExtra.getBytes());
                            verifyValidSignature = signature.verify(signatureBytes);
                        } catch (NoSuchAlgorithmException | InvalidKeyException | SignatureException e) {
                        }
                    }
                }

                if (!verifyValidSignature) {
                    Intent intent2 = new Intent("purchaseFinalized");
                    intent2.putExtra("success", false);
                    context.sendBroadcast(intent2);
                    return;
                }
            }

            // Billing code 0 is OK. The JSON must hold productId and purchaseToken, and a
            // JSONException falls through to the failure broadcast. A payload that differs from
            // developerPayload throws a RuntimeException. On a match, the token becomes the
            // payment code, and the server grant decides the result. Codes 1 (cancelled) and 7
            // (already owned) send success=true and return.
            if (intExtra == 0) {
                try {
                    JSONObject future = new JSONObject(stringExtra);
                    future.getString("productId");
                    String str2 = future.getString("purchaseToken");
                    if (future.getString("developerPayload").equals(developerPayload)) {
                        paymentData.setPaymentCode(str2);
                        if (verifyAndSavePremium(str2)) {
                            Intent intent5 = new Intent("purchaseFinalized");
                            intent5.putExtra("success", true);
                            intent5.putExtra("paid", true);
                            context.sendBroadcast(intent5);
                            return;
                        }
                    } else {
                        throw new RuntimeException("Issue with payloads when purchasing through google in app");
                    }
                } catch (JSONException e3) {
                }
            } else if (intExtra == 1) {
                broadcastSuccess();
                return;
            } else if (intExtra == 7) {
                broadcastSuccess();
                return;
            }
        }

        Intent intent3 = new Intent("purchaseFinalized");
        intent3.putExtra("success", false);
        context.sendBroadcast(intent3);
    }

    /**
     * Unbinds billingConnection through the application context, so it must have been bound
     * through that same context.
     */
    public void stopPayPalService() {
        context.stopService(new Intent(context, PayPalService.class));
        context.getApplicationContext().unbindService(billingConnection);
    }

    /**
     * Drops the pending paymentData and reports failure.
     */
    public void cancelPayment() {
        paymentData = null;
        Intent intent = new Intent("purchaseFinalized");
        intent.putExtra("success", false);
        context.sendBroadcast(intent);
    }


    /**
     * str is the developer payload; it is saved for the check in onActivityResult before the buy
     * intent is requested.
     */
    protected void purchase(String str, Activity activity) {
        if (this.googleBilling) {
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("ITEM_ID_LIST",
                    new ArrayList(Arrays.asList("simple_monthly_premium_access_product_00001")));
            try {
                // Reads the product's details first, and if present, the first entry sets fee and
                // currency. price_amount_micros is divided by a million, so 4990000 becomes a
                // float fee near 4.99. Errors here are ignored and the purchase goes on.
                Bundle skuDetails = billingService.getSkuDetails(3, context.getPackageName(), "inapp", bundle);
                if (skuDetails.containsKey("DETAILS_LIST")) {
                    JSONArray jSONArray = new JSONArray(skuDetails.get("DETAILS_LIST").toString());
                    JSONObject jSONObject = jSONArray.getJSONObject(0);
                    paymentData.setFee(new BigDecimal(Float.valueOf(jSONObject.getString("price_amount_micros")).floatValue()
                            / 1000000.0f));
                    paymentData.setCurrencyCode(jSONObject.getString("price_currency_code"));
                }
            } catch (RemoteException | JSONException e) {
            }
            this.developerPayload = str;
            try {
                // Starts the billing flow with request code 713. A null BUY_INTENT or a launch
                // failure reports success=false.
                PendingIntent pendingIntent = (PendingIntent) billingService.getBuyIntent(3, context.getPackageName(),
                        "simple_monthly_premium_access_product_00001", "inapp", str).getParcelable("BUY_INTENT");
                if (pendingIntent == null) {
                    Intent intent = new Intent("purchaseFinalized");
                    intent.putExtra("success", false);
                    this.context.sendBroadcast(intent);
                    return;
                }
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 713,
                        new Intent(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue());
            } catch (RemoteException | IntentSender.SendIntentException e2) {
                Intent intent2 = new Intent("purchaseFinalized");
                intent2.putExtra("success", false);
                this.context.sendBroadcast(intent2);
            }
        } else {
            // the billing service isn't connected
            Intent intent = new Intent("purchaseFinalized");
            intent.putExtra("success", false);
            this.context.sendBroadcast(intent);
        }
    }

    /**
     * An HTTP error reported through this listener ends the purchase with success=false.
     */
    @Override
    public void onMessageError(HttpStatusCodeException apiError, String s) {
        Intent intent = new Intent("purchaseFinalized");
        intent.putExtra("success", false);
        context.sendBroadcast(intent);
    }

    /**
     * Starts the payment on the server, then asks Google's billing or PayPal for it. Their answers
     * come back to onActivityResult with codes 713 and 712.
     */
    public void startPayment(PaymentTypeRaw paymentType, PaymentSupplier paymentSupplier, String s, BigDecimal bigDecimal, Activity activity) {
        // checkout creates the payment on the server; a null result ends here with no broadcast.
        paymentData = paymentApi.checkout(paymentType, paymentSupplier, null, null, s, bigDecimal.doubleValue());
        if (paymentData == null) {
            return;
        }
        // Google goes through purchase with the server's payload. Any other supplier opens
        // PayPal's PaymentActivity for a sale of bigDecimal in currency s.
        if (paymentSupplier == PaymentSupplier.GOOGLE) {
            purchase(paymentData.getPayload(), activity);
        } else {
            PayPalPayment payment = new PayPalPayment(bigDecimal, s, "Premium", PayPalPayment.PAYMENT_INTENT_SALE);
            Intent intent = new Intent(activity, PaymentActivity.class);
            intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, payPalConfig);
            intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);
            activity.startActivityForResult(intent, 712);
        }
    }
}
