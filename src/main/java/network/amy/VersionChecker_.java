/*
 * Subclass of VersionChecker that supplies its dependencies and reroutes several of its methods.
 * onCreate builds the presenters, preferences, config, header interceptor, token helper and
 * authentication API before super.onCreate, with this activity's injector made current only around
 * that span. Each setContentView variant notifies the injector. onEvent binds the version view,
 * configures networking, stores the installed version code, starts loadVersionInfo, requests a
 * push token when push is enabled and shows the version name. checkForUpdates, showVersionInfo and
 * onMessageError hand the superclass versions to ThreadRunner, and loadVersionInfo goes through
 * TaskScheduler.
 */
package network.amy;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fleeber.R;
import com.fleeber.api.domain.VersionCheck;
import com.google.firebase.messaging.FirebaseMessaging;

import network.amy.sync.SyncHelperSingleton;
import network.amy.util.helpers.ConfigHelper;
import network.amy.util.helpers.TokenHelper;

import unnamed.ActivityInjector;
import unnamed.ActivityPresenter;
import org.springframework.web.client.HttpStatusCodeException;
import unnamed.AppPreferences;
import unnamed.AuthenticationApi;
import unnamed.EventListener;
import unnamed.NotificationConfigHelper;
import unnamed.PreferenceStore;
import unnamed.TaskScheduler;
import unnamed.ThreadRunner;
import unnamed.ViewFinder;
import unnamed.NetworkErrorHandler;

public final class VersionChecker_ extends VersionChecker implements ViewFinder, EventListener {
  private final ActivityInjector injector = new ActivityInjector();

  public VersionChecker_() {
  }

  @Override
  
  public <T extends View> T findView(int id) {
    // Unchecked cast: the caller chooses T, so a wrong type fails with ClassCastException where
    // the result is assigned.
    return (T) findViewById(id);
  }

  @Override
  public void onEvent(ViewFinder viewFinder) {
    
    versionText = ((TextView) viewFinder.findView(R.id.version));
    setupViews();
    NetworkErrorHandler.applyDefaultTimeouts(authenticationApi.getClient(), headerInterceptor);
    NetworkErrorHandler.handleNetworkError(authenticationApi, this, this, false);
    int currentSdk = Build.VERSION.SDK_INT;
    if (currentSdk >= Build.VERSION_CODES.M) {
      int defaultValue = AppConstants.defaultValue;
    }
    // Stays 0 if the package lookup fails, and 0 is then stored as the app version.
    int versionCode = 0;
    try {
      if (currentSdk >= Build.VERSION_CODES.P) {
        // The long code carries versionCodeMajor in its upper 32 bits; the int cast keeps the low
        // 32, which hold the plain version code.
        versionCode = (int) getPackageManager().getPackageInfo(getPackageName(), 0).getLongVersionCode();
      } else {
        versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        
      }
    } catch (PackageManager.NameNotFoundException e) {
    }
    activityPresenter.appVersion().put(versionCode);
    loadVersionInfo();
    // A token is requested only when push is enabled, and VersionSuccessListener passes it on to
    // tokenHelper.
    if (activityPresenter.pushEnabled().get()) {
        FirebaseMessaging.getInstance().getToken()
          .addOnSuccessListener(new VersionSuccessListener(VersionChecker_.this));
    }
    try {
      PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
      String version = packageInfo.versionName;
      versionText.setText(version);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
  }

  @Override
  
  public void checkForUpdates() {
    ThreadRunner.runTask("", new Runnable() {      @Override
      public void run() {
        // VersionChecker_.super calls the superclass body; a plain checkForUpdates() here would
        // re-enter this override endlessly.
        VersionChecker_.super.checkForUpdates();
      }
    }, 0L);
  }

  @Override
  protected void loadVersionInfo() {
    TaskScheduler.execute(new TaskScheduler.Task("", 0L, "") {
      @Override
      public void runTask() {
        try {
          VersionChecker_.super.loadVersionInfo();
        } catch (Throwable e) {
          // Any throwable from the superclass work goes to the default uncaught-exception handler
          // instead of escaping the scheduled task.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
    
  }

  @Override
  protected void showVersionInfo(final VersionCheck versionInfo) {
    ThreadRunner.runTask("", new Runnable() {      @Override
      public void run() {
        VersionChecker_.super.showVersionInfo(versionInfo);
      }
    }, 0L);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Saves the injector that was current so it can be restored once setup ends.
    final ActivityInjector previous = ActivityInjector.setCurrent(injector);
    activityPresenter = new ActivityPresenter(this);
    appPreferences = new AppPreferences(this);
    preferenceStore = new PreferenceStore(this);
    ActivityInjector.register(this);
    SyncHelperSingleton.getINSTANCE(this);
    configStore = ConfigHelper.attach(this);
    headerInterceptor = NotificationConfigHelper.getInstance(this, null);
    tokenHelper = TokenHelper.create(this, null);
    authenticationApi = new AuthenticationApi();
    // Every dependency is assigned before super.onCreate, so the superclass can use them during
    // its own onCreate.
    super.onCreate(savedInstanceState);
    ActivityInjector.setCurrent(previous);
    // Runs after the previous injector is restored; the override below notifies this activity's
    // own injector field.
    setContentView(R.layout.activity_version_checker);
  }

  @Override
  public void onMessageError(final HttpStatusCodeException error, final String message) {
    ThreadRunner.runTask("", new Runnable() {      @Override
      public void run() {
        VersionChecker_.super.onMessageError(error, message);
      }
    }, 0L);
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Each variant tells the injector only after the new layout is set, so its views already exist
    // at that point.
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
