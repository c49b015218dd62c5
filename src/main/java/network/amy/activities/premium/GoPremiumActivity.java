/*
 * Shows the premium web page and connects it to in-app payment. The page's script reaches
 * purchaseHandler through a PaymentJsBridge exposed as NativeFleeber, and a payment start shows
 * the loading view until a purchaseFinalized broadcast hides it. onCreate sets up the handler and
 * presenters, registers the receiver and checks premium expiry. onEvent binds and configures the
 * web view before loading the page.
 */
package network.amy.activities.premium;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import com.fleeber.R;

import network.amy.activities.BaseWebviewActivity;
import network.amy.common.ui_items.BigLoading;

import unnamed.ActivityInjector;
import unnamed.ActivityPresenter;
import unnamed.EventListener;
import unnamed.InAppPurchaseHandler;
import unnamed.PaymentJsBridge;
import unnamed.PremiumPurchaseHandler;
import unnamed.ViewFinder;

/**
 * The premium page: its JavaScript starts a payment through PaymentJsBridge, and the loading view
 * shows until the purchase handler broadcasts purchaseFinalized.
 */
public class GoPremiumActivity extends BaseWebviewActivity
        implements ViewFinder, EventListener, PaymentJsBridge.PaymentActivity {

    static final String PREMIUM_URL = "https://app.example/premium";

    private final ActivityInjector injector = new ActivityInjector();

    InAppPurchaseHandler purchaseHandler;

    /**
     * Hides the loading view that onPaymentStarted showed; it reacts to any purchaseFinalized
     * broadcast and ignores the intent's contents.
     */
    private final BroadcastReceiver purchaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadingView.setVisibility(View.GONE);
        }
    };

    @Override
    public <T extends View> T findView(int id) {
        return findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setCurrent returns the injector that was current, so objects created from here until
        // super.onCreate returns register with this activity's injector, and the outer one is put
        // back afterwards.
        final ActivityInjector previousInjector = ActivityInjector.setCurrent(injector);
        this.presenter = new ActivityPresenter(this);
        this.activityPresenter = new ActivityPresenter(this);
        this.purchaseHandler = PremiumPurchaseHandler.getInstance(this);
        ActivityInjector.register(this);
        super.onCreate(savedInstanceState);
        ActivityInjector.setCurrent(previousInjector);
        // Not exported, so only broadcasts sent from inside this app reach the receiver.
        ContextCompat.registerReceiver(this, purchaseReceiver, new IntentFilter("purchaseFinalized"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        purchaseHandler.checkPremiumExpiry();
    }

    @Override
    public void onEvent(ViewFinder finder) {
        this.webView = (WebView) finder.findView(R.id.mWebView);
        this.loadingView = (BigLoading) finder.findView(R.id.loading);
        initViews();
        setupWebView();
        webView.setWebViewClient(new PremiumPageClient(this));
        // Added before loadUrl because an interface added to a WebView only shows up in pages
        // loaded after the call.
        webView.addJavascriptInterface(new PaymentJsBridge(purchaseHandler, this, this), "NativeFleeber");
        loadUrl(PREMIUM_URL);
    }

    @Override
    public void onPaymentStarted() {
        // Bridge methods called from page JavaScript run off the main thread, so the view change
        // is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        purchaseHandler.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; the receiver must not outlive the activity.
        unregisterReceiver(purchaseReceiver);
        purchaseHandler.stopPayPalService();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injector.notifyViewChanged(this);
    }
}
