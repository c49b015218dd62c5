/*
 * Starts the stored intent from the stored context on each tap. The same Intent object is reused,
 * and the adapter argument is ignored.
 */
package network.amy.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;

class StartActivityClickListener implements View.OnClickListener {
    final Context context;
    final Intent intent;

    StartActivityClickListener(CommentsAdapter adapter, Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void onClick(View view) {
        context.startActivity(intent);
    }
}
