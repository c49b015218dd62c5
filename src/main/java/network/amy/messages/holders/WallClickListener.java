/*
 * Opens PublicationActivity_ on the clicked item's wall publication, adding the sender's name and
 * avatar when the item has an owner.
 */
package network.amy.messages.holders;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.fleeber.api.domain.feed.FeedData;

import network.amy.messages.PublicationActivity_;

/**
 * Opens the comments of a feed publication.
 */
final class WallClickListener implements View.OnClickListener {
    final FeedData feedData;
    final Long profileId;
    final Context context;
    final MessageViewHolders.FeedItemViewholder holder;

    WallClickListener(FeedData feedData, Long profileId, Context context, MessageViewHolders.FeedItemViewholder holder) {
        this.feedData = feedData;
        this.profileId = profileId;
        this.context = context;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(context, PublicationActivity_.class);
        intent.putExtra("wallPubId", feedData.getWallPublicationId());
        // Items without an owner profile open with only the wall id; the sender extras are simply
        // absent.
        if (feedData.getOwnerProfile() != null) {
            intent.putExtra("senderName", feedData.getOwnerProfile().getName());
            intent.putExtra("senderImage", feedData.getOwnerProfile().getAvatar());
        }
        context.startActivity(intent);
    }
}
