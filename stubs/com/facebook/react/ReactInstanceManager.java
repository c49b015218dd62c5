// Stand-in for React Native's bridge (com.facebook.react:react-android): its bridge needs native
// libraries that don't load on the JVM, and the project has no JS bundle. Without JS, the instance is
// the React context with the packages' modules; the screens' lifecycle and results go to it.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates the React context and the packages' native modules, and passes the host activity's
 * lifecycle and results to them.
 */
public class ReactInstanceManager {

    private final List<ReactPackage> packages;
    private final ReactApplicationContext reactContext;

    ReactInstanceManager(Application application, List<ReactPackage> packages) {
        this.packages = packages;
        reactContext = new ReactApplicationContext(application);
        for (ReactPackage reactPackage : packages) {
            reactContext.addNativeModules(reactPackage.createNativeModules(reactContext));
        }
    }

    public ReactContext getCurrentReactContext() {
        return reactContext;
    }

    public List<ViewManager> createAllViewManagers(ReactApplicationContext catalystApplicationContext) {
        List<ViewManager> viewManagers = new ArrayList<>();
        for (ReactPackage reactPackage : packages) {
            viewManagers.addAll(reactPackage.createViewManagers(catalystApplicationContext));
        }
        return viewManagers;
    }

    public void onHostResume(Activity activity) {
        reactContext.onHostResume(activity);
    }

    public void onHostPause(Activity activity) {
        reactContext.onHostPause();
    }

    public void onHostDestroy(Activity activity) {
        reactContext.onHostDestroy(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        reactContext.onActivityResult(activity, requestCode, resultCode, data);
    }
}
