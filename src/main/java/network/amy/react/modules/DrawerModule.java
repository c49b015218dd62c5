/*
 * React Native module with no bridge methods of its own, which records itself in the application's
 * reactModules when built.
 */
package network.amy.react.modules;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import network.amy.AmyApplication;

/**
 * Native side of the drawer; native code reaches it through reactModules.drawerModule.
 */
public class DrawerModule extends ReactContextBaseJavaModule {

    public DrawerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        ((AmyApplication) reactContext.getApplicationContext()).reactModules.drawerModule = this;
    }

    @Override
    public String getName() {
        // The name JS uses to find this module among NativeModules.
        return "DrawerModule";
    }
}
