/*
 * On a long press, shows a popup of the publication menu, with the holder handling whichever item
 * is chosen.
 */
package network.amy.messages.holders;

import android.view.View;
import android.widget.PopupMenu;

import com.fleeber.R;
import com.fleeber.api.domain.feed.FeedData;

import unnamed.ActivityPresenter;

/**
 * Long press on a feed publication: the remove and report menu, remove only for the sender.
 */
final class FeedItemLongClickListener implements View.OnLongClickListener {
    final MessageViewHolders.FeedItemViewholder holder;
    final ActivityPresenter prefs;
    final FeedData feedData;

    FeedItemLongClickListener(MessageViewHolders.FeedItemViewholder holder, ActivityPresenter prefs, FeedData feedData) {
        this.holder = holder;
        this.prefs = prefs;
        this.feedData = feedData;
    }

    @Override
    public boolean onLongClick(View view) {
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        popup.inflate(R.menu.menu_publications);
        popup.setOnMenuItemClickListener(holder);
        popup.getMenu().findItem(R.id.action_remove_publication)
                .setVisible(prefs.profileId().get().equals(feedData.getOwnerProfile().getId()));
        popup.show();
        // Returning true consumes the long press, so no click is delivered after it.
        return true;
    }
}
