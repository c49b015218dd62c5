/*
 * Click listener that opens the adapter's current map ad link in whatever app handles an
 * ACTION_VIEW intent. The ad is read at click time, so it reflects the latest setMapAd call and
 * must be non-null by then.
 */
package network.amy.messages.holders;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import network.amy.adapters.PublicationsAdapter;

public final class PublicationLinkClickListener
        implements View.OnClickListener {
    public final PublicationsAdapter adapter;
    public final Context context;

    @Override
    public final void onClick(View view) {
        this.context.startActivity(new Intent(
                Intent.ACTION_VIEW, Uri.parse(
                this.adapter.getMapAd().getLink())));
    }

    public PublicationLinkClickListener(PublicationsAdapter publicationsAdapter, Context context) {
        super();
        this.adapter = publicationsAdapter;
        this.context = context;
    }
}
