/*
 * Builds the email login screen on top of EmailLoginActivity. onCreate fills the host, header
 * interceptor and AuthenticationApi fields before the superclass runs, then sets the email login
 * layout. onEvent binds the fields and hooks up the forgot, new account and login links. It also
 * prepares the API client, styles the new account link, raises the keyboard for the email field
 * and registers the login listener. Error callbacks hide the loading indicator through
 * ThreadRunner.
 */
package network.amy.activities.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.fleeber.R;

import network.amy.common.ui_items.BigLoading;
import network.amy.util.helpers.ActivityHost;
import network.amy.util.helpers.LoginReceiver;

import unnamed.ActivityInjector;
import unnamed.ActivityPresenter;
import org.springframework.web.client.HttpStatusCodeException;
import unnamed.AuthenticationApi;
import unnamed.NetworkErrorHandler;
import unnamed.NotificationConfigHelper;
import unnamed.ThreadRunner;
import unnamed.ViewFinder;
import unnamed.EventListener;

/**
 * A login screen that offers login via email/password.
 */
public final class EmailLoginActivity_ extends EmailLoginActivity
    implements ViewFinder, EventListener  {

  public static final int DEFAULT_ID = 0;
  private final ActivityInjector injector = new ActivityInjector();

  public EmailLoginActivity_() {
    super();
  }

  @Override
  public <T extends View> T findView(int id) {
    return findViewById(id);
  }

  @Override
  public void updateUi() {
    // Runs the superclass updateUi as a ThreadRunner task with an empty key and zero delay.
    ThreadRunner.runTask("", new Runnable() {
      @Override
      public void run() {
        EmailLoginActivity_.super.updateUi();
      }
    }, 0L);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    final ActivityInjector previousInjector = ActivityInjector.setCurrent(injector);

    this.presenter = new ActivityPresenter(this);

    ActivityInjector.register(this);
    // These collaborators are assigned before super.onCreate, so they are already in place when it
    // runs.
    activityHost = ActivityHost.getInstance(this);
    headerInterceptor = NotificationConfigHelper.getInstance(this, null);
    authApi = new AuthenticationApi();
    super.onCreate(savedInstanceState);

    ActivityInjector.setCurrent(previousInjector);
    // The layout is set only after the previous injector is restored. notifyViewChanged goes
    // straight to this activity's own injector field, so the restore does not affect it.
    setContentView(R.layout.activity_email_login);
  }

  @Override
  public void onEvent(ViewFinder rootView) {
    this.loadingView = (BigLoading) rootView.findView(R.id.loading);
    this.emailField = (EditText) rootView.findView(R.id.email);
    this.passwordField = (EditText) rootView.findView(R.id.password);
    this.forgotView = (TextView) rootView.findView(R.id.forgot);
    this.newAccountView = (TextView) rootView.findView(R.id.new_account);
    this.loginView = (TextView) rootView.findView(R.id.login);
    // Each link is wired only if its view exists in the layout. Forgot and new account each start
    // their own screen, and login calls login on this activity.
    if (forgotView != null) {
      forgotView.setOnClickListener(new View.OnClickListener() {
        
        @Override
        public void onClick(View view) {
          EmailLoginActivity_.this.startActivity(
              new Intent(EmailLoginActivity_.this, ForgotLoginPasswordActivity_.class));
        }
      });
    }
    if (newAccountView != null) {
      newAccountView.setOnClickListener(new View.OnClickListener() {
        
        @Override
        public void onClick(View view) {
          EmailLoginActivity_.this.startActivity(
              new Intent(EmailLoginActivity_.this, CreateAccountActivity_.class));
        }
      });
    }
    if (loginView != null) {
      loginView.setOnClickListener(new View.OnClickListener() {
        
        @Override
        public void onClick(View view) {
          EmailLoginActivity_.this.login();
        }
      });
    }
    setupViews();
    // Timeouts are applied to the auth client together with the header interceptor before the API
    // is handed to the network error handler.
    NetworkErrorHandler.applyDefaultTimeouts(authApi.getClient(), headerInterceptor);
    NetworkErrorHandler.handleNetworkError(authApi, this, this, false);
    setTitle(R.string.login);
    String text = getString(R.string.create_account) + getString(R.string.account);
    SpannableStringBuilder builder = new SpannableStringBuilder(text);
    ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.primaryColor));
    StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
    // highlight the "account" part of the new account link
    int start = text.indexOf(getString(R.string.account));
    // end is start plus the length of the account text. For example, a 10-character prefix before
    // a 7-character account word gives the span 10 to 17. indexOf takes the first match.
    int end = getString(R.string.account).length() + start;
    // INCLUSIVE_INCLUSIVE means text inserted at either edge of the span also takes the colour and
    // the bold style.
    builder.setSpan(colorSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    builder.setSpan(boldSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    this.newAccountView.setText(builder);
    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(emailField, 0);
    passwordField.setOnEditorActionListener(new PasswordActionListener(this));
    LoginReceiver.register(this, loginListener);
  }

  @Override
  public void onMessageError(final HttpStatusCodeException error, final String message) {
    // Only the loading indicator is hidden here; the error and the message are not shown. The
    // change is routed through ThreadRunner with zero delay.
    ThreadRunner.runTask("", new Runnable() {
      @Override
      public void run() {
        loadingView.setVisibility(View.GONE);
      }
    }, 0L);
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
