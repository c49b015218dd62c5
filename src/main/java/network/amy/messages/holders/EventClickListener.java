/*
 * Starts EventActivity_ with the clicked event's id appended to a fixed share URL as the intent
 * data, using the context it was built with.
 */
package network.amy.messages.holders;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.fleeber.api.domain.feed.EventFeedData;

import network.amy.activities.events.EventActivity_;

/**
 * Opens the page of a feed event.
 */
final class EventClickListener implements View.OnClickListener {
    final Context context;
    final EventFeedData event;

    EventClickListener(Context context, EventFeedData event) {
        this.context = context;
        this.event = event;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(context, EventActivity_.class);
        // The id travels only inside this URI; no extra is added.
        intent.setData(Uri.parse("https://share.events.example/event/" + event.getId()));
        context.startActivity(intent);
    }
}
