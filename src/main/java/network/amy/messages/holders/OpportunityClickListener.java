/*
 * Opens BandPositionActivity_ for the clicked feed item, passing its main publication id as the
 * position id.
 */
package network.amy.messages.holders;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.fleeber.api.domain.feed.FeedData;

import network.amy.activities.band.BandPositionActivity_;

/**
 * Opens the open position a feed item announces; the item's main id is the position's.
 */
final class OpportunityClickListener implements View.OnClickListener {
    final Context context;
    final FeedData feedData;

    OpportunityClickListener(Context context, FeedData feedData) {
        this.context = context;
        this.feedData = feedData;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(context, BandPositionActivity_.class);
        // The position screen receives only this id, under positionId.
        intent.putExtra("positionId", feedData.getMainPublicationId());
        context.startActivity(intent);
    }
}
