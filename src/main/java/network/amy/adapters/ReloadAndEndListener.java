/*
 * Dialog button handler that broadcasts "reloadList" and then "endActivity" through the owner's
 * context, whichever button was pressed.
 */
package network.amy.adapters;

import android.content.DialogInterface;
import android.content.Intent;

class ReloadAndEndListener implements DialogInterface.OnClickListener {
    final ProfileListBase owner;

    ReloadAndEndListener(ProfileListBase owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.context.sendBroadcast(new Intent("reloadList"));
        owner.context.sendBroadcast(new Intent("endActivity"));
    }
}
