package network.amy.react.products;

import network.amy.react.BaseReactActivity;

/**
 * React screen of a marketplace product (productId).
 */
public class ProductViewActivity extends BaseReactActivity {

    @Override
    protected String getMainComponentName() {
        return "ProductView";
    }
}
