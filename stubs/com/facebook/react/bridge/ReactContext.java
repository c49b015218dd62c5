// Stand-in for React Native's bridge (com.facebook.react:react-android): its bridge needs native
// libraries that don't load on the JVM, and the project has no JS bundle. What the native side
// emits to JS is handed to Java listeners instead.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The context the native modules share.
 */
public class ReactContext extends ContextWrapper {

    /**
     * Stand-in only: takes the place of the JS side for the events emitted through
     * RCTDeviceEventEmitter.
     */
    public interface DeviceEventListener {
        void onDeviceEvent(String eventName, Object data);
    }

    private final List<DeviceEventListener> deviceEventListeners = new CopyOnWriteArrayList<>();

    private final DeviceEventManagerModule.RCTDeviceEventEmitter deviceEventEmitter =
            new DeviceEventManagerModule.RCTDeviceEventEmitter() {
                @Override
                public void emit(String eventName, Object data) {
                    for (DeviceEventListener listener : deviceEventListeners) {
                        listener.onDeviceEvent(eventName, data);
                    }
                }
            };

    private final List<ActivityEventListener> activityEventListeners = new CopyOnWriteArrayList<>();

    private final List<NativeModule> nativeModules = new ArrayList<>();

    private WeakReference<Activity> currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    /**
     * Only the device event emitter is there: no other JS module exists without a bundle.
     */
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        if (jsInterface != DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            throw new IllegalArgumentException("No JS module " + jsInterface.getName());
        }
        return jsInterface.cast(deviceEventEmitter);
    }

    public void addDeviceEventListener(DeviceEventListener listener) {
        deviceEventListeners.add(listener);
    }

    /**
     * Stand-in only: the instance manager registers the packages' modules here.
     */
    public void addNativeModules(List<NativeModule> modules) {
        nativeModules.addAll(modules);
    }

    public <T extends NativeModule> T getNativeModule(Class<T> nativeModuleInterface) {
        for (NativeModule module : nativeModules) {
            if (nativeModuleInterface.isInstance(module)) {
                return nativeModuleInterface.cast(module);
            }
        }
        return null;
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        activityEventListeners.add(listener);
    }

    /**
     * The activity in the foreground, or null.
     */
    public Activity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }

    public void onHostResume(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public void onHostPause() {
    }

    public void onHostDestroy(Activity activity) {
        if (getCurrentActivity() == activity) {
            currentActivity = null;
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : activityEventListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
