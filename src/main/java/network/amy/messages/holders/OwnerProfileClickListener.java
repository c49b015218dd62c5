/*
 * Click listener that opens the profile of a feed item's owner by the owner's profile type id and
 * id, then logs a profile-opened event with the source "newEntityCard". The feed item must have a
 * non-null owner profile when the click happens.
 */
package network.amy.messages.holders;

import android.content.Context;
import android.view.View;

import com.fleeber.api.domain.feed.FeedData;

import network.amy.profiles.ProfileRelationManager;
import network.amy.util.helpers.EventTracker;

final class OwnerProfileClickListener implements View.OnClickListener {
    final Context context;
    final FeedData feed;
    final EventTracker events;

    OwnerProfileClickListener(Context context, FeedData feed, EventTracker events) {
        this.context = context;
        this.feed = feed;
        this.events = events;
    }

    @Override
    public void onClick(View v) {
        ProfileRelationManager.openProfile(this.context, this.feed.getOwnerProfile().getProfileTypeId(),
                this.feed.getOwnerProfile().getId(), null, null);
        this.events.logProfileOpened("newEntityCard");
    }
}
