package network.amy.react.modules;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.fleeber.api.domain.store.StoreProductData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import network.amy.AmyApplication;
import network.amy.activities.products.SellProductActivity_;
import network.amy.common.data.ProductMedia;

/**
 * Native side of the product lists; native code reaches it through reactModules.productsModule. It
 * opens the product form from the lists, and tells them to redraw after a product is saved.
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

    /**
     * Opens the form for a new product when product is null, else for that product and its medias.
     */
    @ReactMethod
    public void openProductForm(ReadableMap product, ReadableArray medias) {
        Activity activity = getCurrentActivity();
        Intent intent = new Intent(activity, SellProductActivity_.class);
        if (product != null) {
            Gson gson = new Gson();
            intent.putExtra("product", gson.fromJson(gson.toJson(product.toHashMap()), StoreProductData.class));
            ArrayList<ProductMedia> mediaList = gson.fromJson(gson.toJson(medias.toArrayList()),
                    new TypeToken<ArrayList<ProductMedia>>() {}.getType());
            intent.putExtra("medias", mediaList);
        }
        activity.startActivity(intent);
    }

    public void redrawProducts() {
        getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("redraw_products", null);
    }
}
