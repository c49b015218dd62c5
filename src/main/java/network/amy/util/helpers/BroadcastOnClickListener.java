/*
 * Dialog click listener that sends the stored intent as a broadcast through the helper's context,
 * whichever button it is attached to; the button index is not checked.
 */
package network.amy.util.helpers;

import android.content.DialogInterface;
import android.content.Intent;

class BroadcastOnClickListener implements DialogInterface.OnClickListener {
    final UserHelper helper;
    final Intent intent;

    BroadcastOnClickListener(UserHelper helper, Intent intent) {
        this.helper = helper;
        this.intent = intent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        helper.context.sendBroadcast(intent);
    }
}
