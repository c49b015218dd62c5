/*
 * Asks for confirmation before removing an open position. Confirming schedules a
 * RemovePositionTask with TaskScheduler, which broadcasts a list reload on success; cancel only
 * closes the dialog.
 */
package network.amy.adapters;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.fleeber.R;
import com.fleeber.api.domain.profiles.band.OpenPositionBasicData;

import unnamed.TaskScheduler;

class RemovePositionClickListener implements View.OnClickListener {
    final PositionAdapter owner;
    final OpenPositionBasicData positionData;

    RemovePositionClickListener(PositionAdapter owner, OpenPositionBasicData positionData) {
        this.owner = owner;
        this.positionData = positionData;
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder ad = new AlertDialog.Builder(owner.context);
        ad.setMessage(owner.context.getResources().getString(R.string.sure_to_remove_position));
        ad.setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The owner must be a PositionListAdapter, because RemovePositionTask needs that
                // type. Any other PositionAdapter subclass throws ClassCastException here on
                // confirm.
                PositionListAdapter adapter = (PositionListAdapter) owner;
                TaskScheduler.execute(new RemovePositionTask(adapter, "", 0L, "", positionData.getPositionId()));
            }
        });
        ad.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        ad.show();
    }
}
