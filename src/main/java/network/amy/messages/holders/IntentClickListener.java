/*
 * Click listener that starts a stored intent from a stored context.
 */
package network.amy.messages.holders;

import android.content.Context;
import android.content.Intent;
import android.view.View;

final class IntentClickListener implements View.OnClickListener {
    final Intent intent;
    final Context context;

    IntentClickListener(Intent intent, Context context) {
        this.intent = intent;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // A null intent makes the click do nothing instead of failing in startActivity.
        if (this.intent != null) {
            this.context.startActivity(this.intent);
        }

    }
}
