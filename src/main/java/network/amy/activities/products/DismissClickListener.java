/*
 * A dialog button listener that takes no action on click; its constructor does not keep the
 * activity it receives.
 */
package network.amy.activities.products;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    DismissClickListener(SellProductActivity sellProductActivity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
