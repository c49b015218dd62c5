/*
 * Opens BandPositionActivity_ for the tapped open position, with the position id in the
 * "positionId" extra. A fresh intent is built from the owner's context on each click.
 */
package network.amy.adapters;

import android.content.Intent;
import android.view.View;

import com.fleeber.api.domain.profiles.band.OpenPositionBasicData;

import network.amy.activities.band.BandPositionActivity_;

class OpenPositionClickListener implements View.OnClickListener {
    final PositionAdapter owner;
    final OpenPositionBasicData positionData;

    OpenPositionClickListener(PositionAdapter owner, OpenPositionBasicData positionData) {
        this.owner = owner;
        this.positionData = positionData;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(owner.context, BandPositionActivity_.class);
        intent.putExtra("positionId", this.positionData.getPositionId());
        owner.context.startActivity(intent);
    }
}
