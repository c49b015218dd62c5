/*
 * Drives the premium page opened from Home's drawer through its JavaScript bridge, for Play and
 * PayPal payments. Results are checked in three places: the premium preferences, the LocalServer's
 * payment and account records, and the "purchaseFinalized" broadcasts collected in finalized.
 * Setup signs the package, starts the server and binds the billing service the page looks up by
 * its store intent. It also registers the broadcast receiver, and teardown clears the server URL
 * property. A payment starts with bridge(page).startPayment. It ends with onActivityResult under
 * the request code the page used: 713 for Play, 712 for PayPal. waitFor pumps the main looper
 * while the server calls finish on other threads.
 */
package network.amy.activities.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.android.vending.billing.InAppBillingService;
import com.fleeber.R;
import com.fleeber.api.domain.enumx.PaymentSupplier;
import com.paypal.android.sdk.payments.PaymentActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import network.amy.SignIn;
import network.amy.activities.home.HomeActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import server.LocalServer;
import server.ServerData;
import unnamed.PaymentJsBridge;
import unnamed.PreferenceStore;
import unnamed.ServerUrls;

/**
 * The premium page from Home's drawer, its JavaScript's payments, and the purchase handler's
 * answers, against the server stand-in and the Play billing stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferenceStore premium = new PreferenceStore(app);
    /**
     * Every purchaseFinalized broadcast in arrival order; tests read the first or the last.
     */
    private final List<Intent> finalized = Collections.synchronizedList(new ArrayList<>());
    private LocalServer server;
    private ServerData.Account demo;
    private InAppBillingService billing;

    @Before
    public void startServerAndBindBilling() throws IOException {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new Signature[] {new Signature("c0ffee")};
        server = LocalServer.start();
        System.setProperty(ServerUrls.PROPERTY, server.url());
        demo = server.data().accountByEmail(ServerData.DEMO_EMAIL);
        // the device's Play Store answers the billing bind with its service
        billing = Robolectric.setupService(InAppBillingService.class);
        // The intent names the action and package the page binds with, so its bind returns
        // billing's binder and the tests can mark purchases on this same instance.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), billing.onBind(bind));
        // A runtime receiver must say whether it is exported on recent API levels; not exported
        // still hears the app's own broadcasts.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finalized.add(intent);
            }
        }, new IntentFilter("purchaseFinalized"), Context.RECEIVER_NOT_EXPORTED);
    }

    @After
    public void stopServer() {
        System.clearProperty(ServerUrls.PROPERTY);
        server.stop();
    }

    @Test
    public void aPlayPurchaseIsLeftUnpaidByTheStore() {
        GoPremiumActivity page = openFromHome();
        assertEquals(GoPremiumActivity.PREMIUM_URL, shadowOf(webView(page)).getLastLoadedUrl());

        bridge(page).startPayment("GOOGLE", "MONTHLY");
        // No purchase was marked bought, so the flow ends with a broadcast; defaulting success to
        // true makes a missing extra fail the assertion.
        waitFor(() -> !finalized.isEmpty());

        assertFalse(finalized.get(0).getBooleanExtra("success", true));
        assertEquals(View.GONE, page.loadingView.getVisibility());
        assertFalse(premium.premiumActive().get());
        // The server holds a payment record even though the store left it unpaid, and it stays
        // unused.
        ServerData.Payment payment = server.data().payments.values().iterator().next();
        assertEquals(PaymentSupplier.GOOGLE, payment.supplier);
        assertFalse(payment.used);
    }

    @Test
    public void aPurchaseMarkedBoughtStillMeetsTheSignatureCheck() {
        // Marked before the page opens, so the product already counts as bought when the page asks
        // the service.
        billing.markBought("simple_monthly_premium_access_product_00001");
        GoPremiumActivity page = openFromHome();

        bridge(page).startPayment("GOOGLE", "MONTHLY");
        waitFor(() -> shadowOf(page).getLastIntentSenderRequest() != null);
        ShadowActivity.IntentSenderRequest buy = shadowOf(page).getLastIntentSenderRequest();
        // The result below is sent back under this same code.
        assertEquals(713, buy.requestCode);
        // The Play screen gives back its purchase, signed with the stand-in's key. The handler's
        // licence key, as it is written, is no key the JVM can read: the check throws, and
        // nothing is granted.
        assertThrows(IllegalArgumentException.class,
                () -> page.onActivityResult(713, Activity.RESULT_OK, billing.lastPurchase()));
        // Idling after the throw shows that no queued work grants premium or sends a broadcast
        // afterwards.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(finalized.isEmpty());
        assertFalse(premium.premiumActive().get());
        assertFalse(server.data().payments.values().iterator().next().used);
    }

    @Test
    public void aPayPalPaymentCancelledByTheUserGrantsNothing() {
        GoPremiumActivity page = openFromHome();

        bridge(page).startPayment("PAYPAL", "YEARLY");
        // The PayPal screen starts only after the server creates the payment, so the test waits
        // for that record first.
        waitFor(() -> !server.data().payments.isEmpty());
        ShadowActivity.IntentForResult payPal = nextForResult(page);
        assertEquals(712, payPal.requestCode);
        assertEquals(PaymentActivity.class.getName(), payPal.intent.getComponent().getClassName());
        // A cancel with null data must still end in a failure broadcast, read as the last one in
        // the list.
        page.onActivityResult(712, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(premium.premiumActive().get());
        assertNull(demo.premiumUntil);
        assertFalse(finalized.get(finalized.size() - 1).getBooleanExtra("success", true));
    }

    @Test
    public void aPaymentTheServerKnowsAsPaidTurnsPremiumOn() {
        GoPremiumActivity page = openFromHome();
        bridge(page).startPayment("PAYPAL", "MONTHLY");
        waitFor(() -> !server.data().payments.isEmpty());
        nextForResult(page);
        ServerData.Payment payment = server.data().payments.values().iterator().next();
        // PayPal's callback tells the server the payment was made
        server.data().markPaid(payment.id, "payer-1");

        // An empty result intent: the grant rests on the server's record of the payment, not on
        // data from the PayPal screen.
        page.onActivityResult(712, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(premium.premiumActive().get());
        assertEquals(demo.premiumCode, premium.premiumCode().get());
        // the answer carries the end of premium time to the second
        assertEquals(demo.premiumUntil.getTime() / 1000, premium.premiumValidUntil().get() / 1000);
        assertTrue(payment.used);
        Intent last = finalized.get(finalized.size() - 1);
        assertTrue(last.getBooleanExtra("success", false));
        assertTrue(last.getBooleanExtra("paid", false));
    }

    @Test
    public void anExpiredPremiumIsTurnedOffWhenThePageOpens() throws InterruptedException {
        // the premium bought before ends ten seconds from now, after the sign-in
        demo.premiumUntil = new Date(System.currentTimeMillis() + 10000);
        HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class, SignIn.demo()).setup().get();
        // The end date is still ahead at sign-in, so premium is on.
        assertTrue(premium.premiumActive().get());
        // Sleeps until 10 ms past the end; Math.max keeps the value non-negative if sign-in took
        // over ten seconds, since Thread.sleep throws on a negative time.
        Thread.sleep(Math.max(0, demo.premiumUntil.getTime() - System.currentTimeMillis() + 10));

        openPage(home);
        // the check waits for the billing service to connect
        waitFor(() -> !premium.premiumActive().get());
    }

    /**
     * Signs in and opens the premium page from Home's drawer.
     */
    private GoPremiumActivity openFromHome() {
        return openPage(Robolectric.buildActivity(HomeActivity_.class, SignIn.demo()).setup().get());
    }

    private GoPremiumActivity openPage(HomeActivity_ home) {
        // The click only records the page's start intent; the page is then built from that intent,
        // because Robolectric launches nothing itself.
        home.findViewById(R.id.goPremium).performClick();
        return Robolectric.buildActivity(GoPremiumActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /**
     * The next activity started for a result; plain starts (request code -1) are passed over.
     */
    private ShadowActivity.IntentForResult nextForResult(Activity page) {
        // A one-element array lets the lambda hand its last read back out, since a lambda cannot
        // assign a local variable.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitFor(() -> {
            started[0] = shadowOf(page).getNextStartedActivityForResult();
            // Each read removes one recorded start, so plain starts before the wanted one are
            // consumed and dropped.
            return started[0] != null && started[0].requestCode != -1;
        });
        return started[0];
    }

    private static WebView webView(GoPremiumActivity page) {
        return page.findViewById(R.id.mWebView);
    }

    private static PaymentJsBridge bridge(GoPremiumActivity page) {
        // Looks the bridge up by the name the page registers it under; the cast fails if another
        // object is registered there.
        return (PaymentJsBridge) shadowOf(webView(page)).getJavascriptInterface("NativeFleeber");
    }

    /**
     * The payment's server calls run on TaskScheduler threads and report on the main looper.
     */
    private static void waitFor(BooleanSupplier done) {
        // The same deadline and looper pumping as the other tests: at most 15 seconds, idling then
        // sleeping 20 ms per pass.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
