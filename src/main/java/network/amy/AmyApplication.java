package network.amy;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.firebase.FirebaseApp;

import java.util.Collections;
import java.util.List;

import network.amy.react.AmyReactPackage;
import network.amy.react.modules.ReactModules;

/**
 * Sets up the image pipeline, the ffmpeg binary used to trim media, and the React modules that
 * native code reaches through reactModules.
 */
public class AmyApplication extends Application {

    private static AmyApplication instance;

    public final ReactModules reactModules = new ReactModules();

    /**
     * Set when notifications of several kinds were opened at once; Home then shows its
     * notifications tab and clears the flag.
     */
    public boolean openNotificationsTab;

    /**
     * The context the React modules share; what they emit reaches its device event listeners.
     */
    public ReactApplicationContext reactContext;

    /**
     * The bridge's host: its instance holds the context and the modules of the app's package.
     */
    public final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            return Collections.<ReactPackage>singletonList(new AmyReactPackage());
        }
    };

    public static AmyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Encoded images are held in Java buffers: the pipeline's native memory library is not
        // there on every machine the app runs on.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build());
        // The login and logout call the Facebook SDK and Firebase (crash reports and analytics
        // user id), which must be started first.
        FacebookSdk.sdkInitialize(this);
        FirebaseApp.initializeApp(this);
        try {
            FFmpeg.getInstance(this).loadBinary(new FfmpegLoadCallback(this));
        } catch (FFmpegNotSupportedException e) {
            // Media trimming is then unavailable; the rest of the app works without it.
        }
        // The modules are created now, so native code finds them in reactModules before any
        // React screen opens.
        reactContext = (ReactApplicationContext) reactNativeHost.getReactInstanceManager().getCurrentReactContext();
    }

    /**
     * Asks the notifications list to reload, so its unread count follows a notification that
     * arrived or was read.
     */
    public void refreshNotifications() {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("get_notifications", null);
    }
}
