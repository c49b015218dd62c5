/*
 * Sets up the web page screen through its injector: while onCreate runs, the injector is made
 * current so the activity can register as its listener, and every setContentView overload then
 * notifies it. The resulting onEvent call finds the web view and loading view, sets them up and
 * loads the URL from the intent's data.
 */
package network.amy.webview;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fleeber.R;

import network.amy.activities.BaseWebviewActivity;
import network.amy.common.ui_items.BigLoading;

import unnamed.ActivityInjector;
import unnamed.ActivityPresenter;
import unnamed.EventListener;
import unnamed.ViewFinder;

/**
 * Shows the web page whose URL is the intent's data.
 */
public class SimpleWebViewActivity_ extends BaseWebviewActivity implements ViewFinder, EventListener {

  private final ActivityInjector injector = new ActivityInjector();

  @Override
  public <T extends View> T findView(int id) {
    return findViewById(id);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The replaced injector is kept and put back afterwards, so any outer creation still in
    // progress finds its own injector current again.
    final ActivityInjector previousInjector = ActivityInjector.setCurrent(injector);
    this.presenter = new ActivityPresenter(this);
    this.activityPresenter = new ActivityPresenter(this);
    // Registering before super.onCreate means a layout set during it already reaches onEvent.
    ActivityInjector.register(this);
    super.onCreate(savedInstanceState);
    ActivityInjector.setCurrent(previousInjector);
  }

  @Override
  public void onEvent(ViewFinder rootView) {
    this.webView = (WebView) rootView.findView(R.id.mWebView);
    this.loadingView = (BigLoading) rootView.findView(R.id.loading);
    initViews();
    setupWebView();
    loadUrl(getIntent().getDataString());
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
