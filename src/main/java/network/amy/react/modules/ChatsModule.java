package network.amy.react.modules;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import network.amy.AmyApplication;

/**
 * Native side of the chat screens; native code reaches it through reactModules.chatsModule.
 */
public class ChatsModule extends ReactContextBaseJavaModule {

    public ChatsModule(ReactApplicationContext reactContext) {
        super(reactContext);
        ((AmyApplication) reactContext.getApplicationContext()).reactModules.chatsModule = this;
    }

    @Override
    public String getName() {
        return "ChatsModule";
    }

    /**
     * Tells the chat screens to redraw after a sync.
     */
    public void redrawChats() {
        emit("redraw_chats", null);
    }

    /**
     * Hands the chat screen the picture picked for a private message, stored at the path.
     */
    public void tempBitmapAvailable(String path) {
        emit("temp_bitmap_available", path);
    }

    private void emit(String eventName, Object data) {
        getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, data);
    }
}
