package network.amy.react.modules;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import network.amy.AmyApplication;

/**
 * Native side of the chat screens; native code reaches it through reactModules.chatsModule. It
 * tells JS to redraw the chats after a sync, and hands it a picture picked for a private message.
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

    public void redrawChats() {
        emit("redraw_chats", null);
    }

    public void tempBitmapAvailable(String path) {
        emit("temp_bitmap_available", path);
    }

    private void emit(String eventName, Object data) {
        getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, data);
    }
}
