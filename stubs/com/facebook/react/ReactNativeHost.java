// Stand-in for React Native's bridge (com.facebook.react:react-android): its bridge needs native
// libraries that don't load on the JVM, and the project has no JS bundle.
package com.facebook.react;

import android.app.Application;

import java.util.List;

/**
 * Holds the application's one ReactInstanceManager, made from the host's packages when first asked.
 */
public abstract class ReactNativeHost {

    private final Application application;
    private ReactInstanceManager reactInstanceManager;

    protected ReactNativeHost(Application application) {
        this.application = application;
    }

    public ReactInstanceManager getReactInstanceManager() {
        if (reactInstanceManager == null) {
            reactInstanceManager = new ReactInstanceManager(application, getPackages());
        }
        return reactInstanceManager;
    }

    protected abstract List<ReactPackage> getPackages();
}
