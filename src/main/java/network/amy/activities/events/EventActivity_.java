/*
 * Wires EventActivity the same way as the base web view subclass, adding the event model. onCreate
 * makes its own injector current, creates the EventModel and only then calls the superclass,
 * restoring the previous injector afterwards. onEvent binds the web view and the loading indicator
 * and runs initViews and setupWebView. It finally calls openEventUrl, which uses both the bound
 * web view and the model.
 */
package network.amy.activities.events;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.fleeber.R;

import java.util.HashMap;
import java.util.Map;

import network.amy.common.ui_items.BigLoading;

import unnamed.ActivityInjector;
import unnamed.ActivityPresenter;
import unnamed.EventModel;
import unnamed.EventListener;
import unnamed.ThreadRunner;
import unnamed.ViewFinder;

public final class EventActivity_ extends EventActivity implements ViewFinder, EventListener  {

  private final ActivityInjector injector = new ActivityInjector();

  public EventActivity_() {
    super();
    Map<Class, Object> injectableFragments =  new HashMap();
  }

  @Override
  public <T extends View> T findView(int id) {
    return findViewById(id);
  }

  @Override
  public void refreshUi() {
    // Defers the superclass refreshUi through ThreadRunner with an empty key and zero delay.
    ThreadRunner.runTask("", new Runnable() {
      @Override
      public void run() {
        EventActivity_.super.refreshUi();
      }
    }, 0L);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    final ActivityInjector previousInjector = ActivityInjector.setCurrent(injector);

    this.presenter = new ActivityPresenter(this);
    this.activityPresenter = new ActivityPresenter(this);

    ActivityInjector.register(this);
    // Created before super.onCreate, so it is set before any later step passes it to the
    // NativeBridge.
    eventModel = new EventModel();
    super.onCreate(savedInstanceState);

    ActivityInjector.setCurrent(previousInjector);
  }

  @Override
  public void onEvent(ViewFinder finder) {
    this.webView = (WebView) finder.findView(R.id.mWebView);
    this.loadingView = (BigLoading) finder.findView(R.id.loading);
    initViews();
    setupWebView();
    // Runs last, so the page loads only after the web view is set up.
    openEventUrl();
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
