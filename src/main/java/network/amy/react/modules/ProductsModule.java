package network.amy.react.modules;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import network.amy.AmyApplication;

/**
 * Native side of the product lists; native code reaches it through reactModules.productsModule.
 */
public class ProductsModule extends ReactContextBaseJavaModule {

    public ProductsModule(ReactApplicationContext reactContext) {
        super(reactContext);
        ((AmyApplication) reactContext.getApplicationContext()).reactModules.productsModule = this;
    }

    @Override
    public String getName() {
        return "ProductsModule";
    }
}
