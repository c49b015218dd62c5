// Stand-in for the Play Store's in-app billing service (AIDL v3), which runs in the Play Store app
// of a device and can't be had here. It answers unpaid: it gives the details of the products it
// sells, but no purchase and no owned item. Only a test's own call (markBought) lets a purchase go
// through, and that purchase is signed with this stand-in's own key, not Google's.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Each markBought lasts for one getBuyIntent of that product, which takes the mark away and adds a
 * new token to owned. consumePurchase removes that token once, and getPurchases never lists it.
 */
public class InAppBillingService extends Service {

    private static final int OK = 0;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_NOT_OWNED = 8;

    private final Set<String> bought = new HashSet<>();
    private final Set<String> owned = new HashSet<>();
    private Intent lastPurchase;

    /**
     * A test's own call: the next buy intent for this product carries a purchase.
     */
    public void markBought(String sku) {
        bought.add(sku);
    }

    /**
     * What the purchase screen of the last buy intent gives back as its result.
     */
    public Intent lastPurchase() {
        return lastPurchase;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IInAppBillingService.Stub() {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                return OK;
            }

            @Override
            public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                ArrayList<String> details = new ArrayList<>();
                for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                    try {
                        // Every product gets the same fixed price, 7.49 USD in micros, unlike the
                        // Play Store, which gives each product its own price.
                        details.add(new JSONObject().put("productId", sku).put("type", type)
                                .put("price_amount_micros", 7490000L).put("price_currency_code", "USD").toString());
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
                Bundle answer = new Bundle();
                answer.putInt("RESPONSE_CODE", OK);
                answer.putStringArrayList("DETAILS_LIST", details);
                return answer;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                Bundle answer = new Bundle();
                if (!bought.remove(sku)) {
                    // no payment can be taken here
                    answer.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
                    return answer;
                }
                String token = Long.toHexString(System.nanoTime());
                owned.add(token);
                lastPurchase = purchase(packageName, sku, token, developerPayload);
                answer.putInt("RESPONSE_CODE", OK);
                answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, 0,
                        new Intent(lastPurchase), PendingIntent.FLAG_IMMUTABLE));
                return answer;
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                Bundle answer = new Bundle();
                // No owned item is ever listed, unlike the Play Store, which returns the user's
                // purchases with code 0.
                answer.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
                return answer;
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                return owned.remove(purchaseToken) ? OK : ITEM_NOT_OWNED;
            }

            @Override
            public int stub(int apiVersion, String packageName, String type) {
                return BILLING_UNAVAILABLE;
            }

            @Override
            public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus,
                                                    String newSku, String type, String developerPayload) {
                // No buy intent for replacing subscriptions, unlike the Play Store: the answer is
                // always BILLING_UNAVAILABLE.
                return getPurchases(apiVersion, packageName, type, null);
            }

            @Override
            public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type,
                                                  String developerPayload, Bundle extraParams) {
                return getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
            }

            @Override
            public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken,
                                             Bundle extraParams) {
                return getPurchases(apiVersion, packageName, type, continuationToken);
            }

            @Override
            public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
                return OK;
            }
        };
    }

    /**
     * The purchase screen's result: the purchase data, signed with a key of this stand-in's own.
     */
    private static Intent purchase(String packageName, String sku, String token, String developerPayload) {
        try {
            String data = new JSONObject().put("packageName", packageName).put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                    .put("developerPayload", developerPayload).put("purchaseToken", token).toString();
            // A new key pair is made for each purchase and its public key is not kept, unlike
            // Play, whose signatures check against the app's one licensing key.
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair keys = generator.generateKeyPair();
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(keys.getPrivate());
            signature.update(data.getBytes());
            return new Intent().putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", data)
                    .putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
        } catch (JSONException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
