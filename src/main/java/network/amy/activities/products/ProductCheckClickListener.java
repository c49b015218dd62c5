/*
 * Dialog button listener that asks its SellProductActivity whether the product is ready, and
 * finishes that screen only when it is.
 */
package network.amy.activities.products;

import android.content.DialogInterface;

class ProductCheckClickListener implements DialogInterface.OnClickListener {
    final SellProductActivity activity;

    ProductCheckClickListener(SellProductActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finishIfProductReady();
    }
}
