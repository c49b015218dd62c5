/*
 * A click listener whose onClick does nothing.
 */
package network.amy.messages.holders;

import android.view.View;

final class EmptyClickListener implements View.OnClickListener {
    EmptyClickListener() {
    }

    @Override
    public void onClick(View v) {
    }
}
