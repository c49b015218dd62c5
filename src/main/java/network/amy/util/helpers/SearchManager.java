package network.amy.util.helpers;

import android.content.Context;
import android.content.Intent;

import com.fleeber.api.domain.search.SearchResultBundle;
import com.fleeber.api.domain.search.SuggestionObject;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

import org.springframework.web.client.HttpStatusCodeException;
import unnamed.ActivityPresenter;
import unnamed.NetworkErrorHandler;
import unnamed.NotificationConfigHelper;
import unnamed.ProfileSearchRepository;
import unnamed.TaskScheduler;

/**
 * The search that the search tab and its map share: the current text and place, the last results
 * and suggestions. Each run is announced by the "searchResults" broadcast, with searchStart first
 * and then searchEnd, success and autoSearch.
 */
public final class SearchManager implements NetworkErrorHandler.MessageErrorListener {

    public static final String ACTION = "searchResults";

    private static SearchManager instance;

    private final Context context;
    private final ActivityPresenter prefs;
    private final ProfileSearchRepository searchApi = new ProfileSearchRepository();

    private String query = "";
    private String place = "";
    private LatLngBounds visibleBounds;
    private SearchResultBundle resultBundle = new SearchResultBundle();
    private List<SuggestionObject> suggestions = new ArrayList<>();

    private SearchManager(Context context) {
        this.context = context;
        this.prefs = new ActivityPresenter(context);
        resultBundle.setResults(new ArrayList<>());
        NetworkErrorHandler.applyDefaultTimeouts(searchApi.getClient(), NotificationConfigHelper.getInstance(context, null));
        NetworkErrorHandler.handleNetworkError(searchApi, context, this, true);
    }

    /**
     * The one search of the application.
     */
    public static synchronized SearchManager getInstance(Context context) {
        if (instance == null) {
            instance = new SearchManager(context.getApplicationContext());
        }
        return instance;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setVisibleBounds(LatLngBounds bounds) {
        this.visibleBounds = bounds;
    }

    public SearchResultBundle getResultBundle() {
        return resultBundle;
    }

    public List<SuggestionObject> getSuggestions() {
        return suggestions;
    }

    /**
     * Searches the text in the place and loads the suggestions for the text.
     */
    public void search(String query, String place, boolean nearVisibleArea, boolean autoSearch) {
        this.query = query;
        this.place = place;
        runSearch(autoSearch, nearVisibleArea, true);
    }

    /**
     * Runs the current search in the background, around the middle of the map's visible area or
     * else the stored position; the results replace the last ones only when the search succeeds.
     */
    public void runSearch(final boolean autoSearch, boolean nearVisibleArea, final boolean withSuggestions) {
        final double lat;
        final double lng;
        if (nearVisibleArea && visibleBounds != null) {
            lat = visibleBounds.getCenter().latitude;
            lng = visibleBounds.getCenter().longitude;
        } else {
            lat = Double.longBitsToDouble(prefs.latitude().get());
            lng = Double.longBitsToDouble(prefs.longitude().get());
        }
        final String text = query;
        final String where = place;
        context.sendBroadcast(new Intent(ACTION).setPackage(context.getPackageName()).putExtra("searchStart", true));
        TaskScheduler.execute(new TaskScheduler.Task("", 0L, "") {
            @Override
            public void runTask() {
                SearchResultBundle bundle = searchApi.search(text, where, lat, lng);
                if (bundle != null) {
                    resultBundle = bundle;
                    if (withSuggestions && text.length() > 0) {
                        List<SuggestionObject> found = searchApi.getSuggestions(text);
                        suggestions = found != null ? found : new ArrayList<SuggestionObject>();
                    }
                }
                context.sendBroadcast(new Intent(ACTION).setPackage(context.getPackageName())
                        .putExtra("searchEnd", true).putExtra("success", bundle != null)
                        .putExtra("autoSearch", autoSearch));
            }
        });
    }

    /**
     * A failed search is told by its searchEnd broadcast.
     */
    @Override
    public void onMessageError(HttpStatusCodeException ex, String message) {
    }
}
