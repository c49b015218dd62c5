// Stand-in for React Native's bridge (com.facebook.react:react-android): its bridge needs native
// libraries that don't load on the JVM, and the project has no JS bundle.
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

/**
 * Hands the bridge the app's native modules and view managers.
 */
public interface ReactPackage {

    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);

    List<ViewManager> createViewManagers(ReactApplicationContext reactContext);
}
