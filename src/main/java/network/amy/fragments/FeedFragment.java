/*
 * Loads and shows the home feed. onCreateView builds the REST clients with shared headers and
 * errors routed to this fragment, then the adapter and its endless scroll listener, the type
 * spinner and a receiver for sent and deleted publications, and finally calls reload. reload
 * clears the list and asks for page 0. loadFeed fetches in a TaskScheduler task, and showFeed
 * posts the result to the main thread through ThreadRunner. feedType and suggestionsLoaded are the
 * state these steps share, and server errors come back through onMessageError.
 */
package network.amy.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fleeber.R;
import com.fleeber.api.domain.SuggestedProfile;
import com.fleeber.api.domain.feed.FeedData;

import java.util.List;

import network.amy.activities.home.NewPublicationActivity_;
import network.amy.adapters.EndlessScrollListener;
import network.amy.adapters.PublicationsAdapter;
import network.amy.common.ui_items.BigLoading;
import network.amy.messages.PublicationActions;
import network.amy.messages.holders.MessageViewHolders;
import network.amy.util.helpers.AnalyticsTracker;
import network.amy.util.helpers.EventTracker;

import org.springframework.web.client.HttpStatusCodeException;
import unnamed.ActivityPresenter;
import unnamed.AdSource;
import unnamed.FeedType;
import unnamed.HeaderInterceptor;
import unnamed.NetworkErrorHandler;
import unnamed.NotificationConfigHelper;
import unnamed.PublicationApi;
import unnamed.TaskScheduler;
import unnamed.ThreadRunner;

/**
 * Home's feed tab: the active profile's feed of the chosen type, a page at a time as the list
 * nears its end, with the suggested profiles and a sponsored card above it, and the button to
 * write a publication. A sent publication reloads it; a removed one leaves it.
 */
public class FeedFragment extends Fragment implements NetworkErrorHandler.MessageErrorListener {

    RecyclerView feedList;
    BigLoading loadingView;
    PublicationsAdapter adapter;
    EndlessScrollListener scrollListener;
    ActivityPresenter prefs;
    PublicationApi feedApi;
    FeedType feedType = FeedType.RELATED_TO_ME;
    /**
     * Set on the first loadFeed and never cleared here, so suggested profiles are requested once
     * per fragment instance, not on every reload or type change.
     */
    boolean suggestionsLoaded;

    private final BroadcastReceiver publicationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only publicationSent and publicationDeleted are registered below, so any other
            // action here is a deletion. A missing id reads as 0, and the list is redrawn only
            // when the adapter reports that it removed something.
            if ("publicationSent".equals(intent.getAction())) {
                reload();
            } else {
                loadingView.setVisibility(View.GONE);
                if (adapter.removePublication(intent.getLongExtra("publicationId", 0))) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feed, container, false);
        Context context = getActivity();
        feedList = view.findViewById(R.id.feedList);
        loadingView = view.findViewById(R.id.loadingView);
        prefs = new ActivityPresenter(context);
        HeaderInterceptor headers = NotificationConfigHelper.getInstance(context, null);
        feedApi = new PublicationApi();
        NetworkErrorHandler.applyDefaultTimeouts(feedApi.getClient(), headers);
        NetworkErrorHandler.handleNetworkError(feedApi, context, this, true);
        AdSource ads = new AdSource();
        NetworkErrorHandler.applyDefaultTimeouts(ads.getClient(), headers);
        NetworkErrorHandler.handleNetworkError(ads, context, this, true);
        EventTracker tracker = AnalyticsTracker.create(context, null);

        adapter = new PublicationsAdapter(getActivity(), this, PublicationActions.getInstance(context),
                prefs.profileId().get(), "feed", tracker, prefs, loadingView, ads, true, false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        feedList.setLayoutManager(layoutManager);
        feedList.setAdapter(adapter);
        // The listener calls onLoadMore with the next page number as the list nears its end;
        // reload resets it so numbering restarts once the list is emptied.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                loadFeed(page);
            }
        };
        feedList.addOnScrollListener(scrollListener);

        view.findViewById(R.id.newPublication).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                startActivity(new Intent(getActivity(), NewPublicationActivity_.class));
            }
        });

        ViewGroup settings = view.findViewById(R.id.feedSettings);
        MessageViewHolders.FeedSpinnerViewHolder spinner = new MessageViewHolders.FeedSpinnerViewHolder(
                inflater.inflate(R.layout.feed_settings_view_holder, settings, true));
        MessageViewHolders.bindFeedSpinner(spinner, this, adapter.new FeedTypeAdapter(context, tracker));

        IntentFilter filter = new IntentFilter("publicationSent");
        filter.addAction("publicationDeleted");
        // Registered with the activity as context, the same object onDestroyView unregisters it
        // from, so each created view registers the receiver once and drops it once.
        ContextCompat.registerReceiver(context, publicationReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        reload();
        return view;
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(publicationReceiver);
        super.onDestroyView();
    }

    public FeedType getFeedType() {
        return feedType;
    }

    public void setFeedType(FeedType feedType) {
        this.feedType = feedType;
        // Changing the type restarts the feed at page 0 instead of appending pages of a different
        // type to the current ones.
        reload();
    }

    /**
     * Empties the feed and loads its first page again.
     */
    void reload() {
        // Paging state is reset first, then the data is cleared and redrawn, so the list shows
        // empty with the spinner until page 0 arrives.
        scrollListener.reset();
        adapter.clearFeedData();
        adapter.notifyDataSetChanged();
        loadingView.setVisibility(View.VISIBLE);
        loadFeed(0);
    }

    void loadFeed(final int page) {
        // The type and the suggestions flag are read and captured on the calling thread, so a type
        // change made while the request runs doesn't alter it. The flag is set before the task
        // starts, so an overlapping call won't fetch suggestions again.
        final FeedType type = feedType;
        final boolean withSuggestions = !suggestionsLoaded;
        suggestionsLoaded = true;
        TaskScheduler.execute(new TaskScheduler.Task("", 0L, "") {
            @Override
            public void runTask() {
                List<SuggestedProfile> suggestions = withSuggestions ? feedApi.getSuggestedProfiles() : null;
                // Latitude and longitude are stored in preferences as the raw bits of a double
                // held in a long, and are turned back into doubles here.
                List<FeedData> items = feedApi.getFeed(type.name(), page,
                        Double.longBitsToDouble(prefs.latitude().get()), Double.longBitsToDouble(prefs.longitude().get()));
                showFeed(items, suggestions);
            }
        });
    }

    void showFeed(final List<FeedData> items, final List<SuggestedProfile> suggestions) {
        ThreadRunner.runTask("", new Runnable() {
            @Override
            public void run() {
                // The fetch can finish after the view is destroyed; this check keeps the adapter
                // and loading view of a gone view from being touched.
                if (getView() == null) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                // Null suggestions mean this was not the first load. Null items leave the list as
                // it was, but the spinner is still hidden.
                if (suggestions != null) {
                    adapter.addSuggestedProfiles(suggestions);
                }
                if (items != null) {
                    adapter.addFeedData(items);
                }
                adapter.notifyDataSetChanged();
            }
        }, 0L);
    }

    @Override
    public void onMessageError(final HttpStatusCodeException error, final String message) {
        ThreadRunner.runTask("", new Runnable() {
            @Override
            public void run() {
                // Skipped once the fragment is detached, because the toast needs the activity as
                // its context.
                if (getActivity() != null) {
                    loadingView.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                }
            }
        }, 0L);
    }
}
