/*
 * Supplies the React Native bridge with the app's nine native modules and four view managers.
 * createNativeModules builds every module with the React context. The notifications and settings
 * modules also get helpers created from the application context. createViewManagers returns new
 * manager instances on each call.
 */
package network.amy.react;

import android.content.Context;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.List;

import network.amy.react.events.MyEventsViewManager;
import network.amy.react.modules.ChatsModule;
import network.amy.react.modules.DrawerModule;
import network.amy.react.modules.EventsModule;
import network.amy.react.modules.ImagePickerReactModule;
import network.amy.react.modules.MainReactModule;
import network.amy.react.modules.NotificationsModule;
import network.amy.react.modules.ProductsModule;
import network.amy.react.modules.ProfileModule;
import network.amy.react.modules.SettingsModule;
import network.amy.react.products.ActiveProductsList;
import network.amy.react.products.SoldProductsList;
import network.amy.util.helpers.ActivityHost;
import network.amy.util.helpers.AnalyticsTracker;
import network.amy.util.helpers.BandResponseHandler;

import unnamed.ActivityPresenter;

/**
 * The app's native modules and view managers, as the bridge asks for them.
 */
public class AmyReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // The application context, not the React one, is given to the helper factories and the
        // presenter.
        Context context = reactContext.getApplicationContext();
        // New module objects are built on every call; ChatsModule, DrawerModule and ProductsModule
        // record themselves in reactModules in their constructors, so each call replaces the
        // instances stored there.
        return Arrays.<NativeModule>asList(
                new ProfileModule(reactContext),
                new DrawerModule(reactContext),
                new MainReactModule(reactContext),
                new ProductsModule(reactContext),
                new ChatsModule(reactContext),
                new EventsModule(reactContext),
                new ImagePickerReactModule(reactContext),
                new NotificationsModule(reactContext, BandResponseHandler.create(context, null)),
                new SettingsModule(reactContext, AnalyticsTracker.create(context, null),
                        new ActivityPresenter(context), ActivityHost.getInstance(context)));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Arrays.asList gives a fixed-size list, so adding to it throws
        // UnsupportedOperationException.
        return Arrays.<ViewManager>asList(new NativeConnectorView(), new MyEventsViewManager(),
                new ActiveProductsList(), new SoldProductsList());
    }
}
