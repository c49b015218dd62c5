package network.amy.react.modules;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import network.amy.AmyApplication;

/**
 * Native side of the profile screens: tells JS about the active profile and relays profile events,
 * such as "reload_profiles" after a profile change and "save_info" from an edit screen's menu.
 */
public class ProfileModule extends ReactContextBaseJavaModule {

    public ProfileModule(ReactApplicationContext reactContext) {
        super(reactContext);
        ((AmyApplication) reactContext.getApplicationContext()).reactModules.profileModule = this;
    }

    @Override
    public String getName() {
        return "ProfileModule";
    }

    /**
     * Emits the event with its data (null for none) to the JS listeners.
     */
    public void sendEvent(String eventName, Object data) {
        getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, data);
    }

    /**
     * Hands JS the active profile (id, name, avatar, nickname, profileTypeId, verified).
     */
    public void updateUserInfo(ReadableMap userInfo) {
        sendEvent("update_user_info", userInfo);
    }
}
