/*
 * Click listener whose taps have no effect; its adapter argument is ignored.
 */
package network.amy.adapters;

import android.view.View;

class EmptyClickListener implements View.OnClickListener {
    EmptyClickListener(CommentsAdapter adapter) {
    }

    @Override
    public void onClick(View view) {
        // nop
    }
}
