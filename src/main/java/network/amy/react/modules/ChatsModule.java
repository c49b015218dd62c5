package network.amy.react.modules;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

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
}
