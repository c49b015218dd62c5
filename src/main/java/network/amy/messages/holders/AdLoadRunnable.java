package network.amy.messages.holders;

import java.util.List;

import network.amy.adapters.PublicationsAdapter;
import network.amy.rest.ads.data.MapAdJson;

import unnamed.AdSource;
import unnamed.ThreadRunner;
import unnamed.ActivityPresenter;

/**
 * Fetches map ads for the saved location and profile type, keeps only the first in the adapter,
 * then refreshes the one row at `position`.
 */
public final class AdLoadRunnable
        implements Runnable {
    public final AdSource adSource;
    public final ActivityPresenter store;
    public final PublicationsAdapter adapter;
    public final int position;

    @Override
    public final void run() {
        final AdSource resource2 = adSource;
        final ActivityPresenter userPrefs = store;
        final PublicationsAdapter resource3 = adapter;
        int adapterPosition = position;
        String string = ((Integer) userPrefs.profileTypeId().get()).toString();
        AdSource http = (AdSource) resource2;
        http.setHeader("profileTypeId", string);
        // Latitude and longitude are stored as the raw long bits of doubles and decoded here.
        // Storing them as plain numbers would yield meaningless coordinates.
        List<MapAdJson> maps = http.getMapAds(
                Double.longBitsToDouble(((Long) userPrefs.latitude().get()).longValue()),
                Double.longBitsToDouble(((Long) userPrefs.longitude().get()).longValue()));
        // A null or empty result leaves the adapter and row untouched.
        if (maps != null && maps.size() > 0) {
            resource3.setMapAd(maps.get(0));
            ThreadRunner.runTask("", () -> resource3.notifyItemChanged(
                    adapterPosition), 0L);
        }
    }

    public AdLoadRunnable(AdSource adSource, ActivityPresenter userPrefs,
            PublicationsAdapter publicationsAdapter, int position) {
        super();
        this.adSource = adSource;
        this.store = userPrefs;
        this.adapter = publicationsAdapter;
        this.position = position;
    }
}
