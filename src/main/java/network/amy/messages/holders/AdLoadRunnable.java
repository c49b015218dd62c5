/*
 * Runnable that fetches map ads for the user's stored position and puts the first one into the
 * publications adapter. It sends the user's profile type id as a header before the request.
 * Latitude and longitude are stored as raw long bits and turned back into doubles with
 * Double.longBitsToDouble.
 */
package network.amy.messages.holders;

import java.util.List;

import network.amy.adapters.PublicationsAdapter;
import network.amy.rest.ads.data.MapAdJson;

import unnamed.AdSource;
import unnamed.ThreadRunner;
import unnamed.ActivityPresenter;

public final class AdLoadRunnable
        implements Runnable {
    public final AdSource adSource;
    public final ActivityPresenter userPrefs;
    public final PublicationsAdapter adapter;
    public final int position;

    @Override
    public final void run() {
        String profileTypeId = userPrefs.profileTypeId().get().toString();
        adSource.setHeader("profileTypeId", profileTypeId);
        List<MapAdJson> maps = adSource.getMapAds(
                Double.longBitsToDouble(userPrefs.latitude().get()),
                Double.longBitsToDouble(userPrefs.longitude().get()));
        // A null or empty list leaves the adapter unchanged. Otherwise only the first ad is used,
        // and the row at position is refreshed through ThreadRunner.
        if (maps != null && maps.size() > 0) {
            adapter.setMapAd(maps.get(0));
            ThreadRunner.runTask("", () -> adapter.notifyItemChanged(
                    position), 0L);
        }
    }

    public AdLoadRunnable(AdSource adSource, ActivityPresenter userPrefs,
            PublicationsAdapter publicationsAdapter, int position) {
        super();
        this.adSource = adSource;
        this.userPrefs = userPrefs;
        this.adapter = publicationsAdapter;
        this.position = position;
    }
}
