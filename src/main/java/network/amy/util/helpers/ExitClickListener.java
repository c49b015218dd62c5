/*
 * Dialog button listener that opens the Exit_ activity and finishes the LocationHelper's current
 * activity; owner.activity must already be set, which start() does.
 */
package network.amy.util.helpers;

import android.content.DialogInterface;
import android.content.Intent;

import network.amy.Exit_;

class ExitClickListener implements DialogInterface.OnClickListener {

    final LocationHelper owner;

    ExitClickListener(LocationHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(owner.activity, Exit_.class);
        owner.activity.startActivity(intent);
        owner.activity.finish();
    }
}
