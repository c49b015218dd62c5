/*
 * Base of the web page screens: onCreate sets the shared layout unless the screen is already
 * finishing. webView and loadingView must be assigned before setupWebView or loadUrl is called, as
 * both methods use them without a null check.
 */
package network.amy.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fleeber.R;

import network.amy.common.ui_items.BaseActivity;
import network.amy.common.ui_items.BigLoading;

import unnamed.ActivityPresenter;

/**
 * Base of the web page screens: a web view with JavaScript on, under a loading view that shows
 * until the page is done.
 */
public class BaseWebviewActivity extends BaseActivity {

    protected ActivityPresenter activityPresenter;

    protected WebView webView;

    public BigLoading loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the screen was finished during super.onCreate, no layout is set.
        if (!isFinishing()) {
            setContentView(R.layout.activity_web_view);
        }
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    protected void setupWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Each finished page hides the loader, and only loadUrl shows it again, so links
                // followed inside the view load without it.
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    public void loadUrl(String url) {
        loadingView.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }
}
