// Stand-in for React Native's bridge (com.facebook.react:react-android): its bridge needs native
// libraries that don't load on the JVM, and the project has no JS bundle.
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

/**
 * Holds the emitter of device events.
 */
public class DeviceEventManagerModule {

    /**
     * Sends a named event with its data to the listeners on the JS side.
     */
    public interface RCTDeviceEventEmitter extends JavaScriptModule {
        void emit(String eventName, Object data);
    }
}
