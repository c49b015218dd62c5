/*
 * Completes the search tab. onCreate gets the search service, analytics and header interceptor
 * while this fragment's injector is current, and onCreateView uses the superclass view or inflates
 * the layout. onViewCreated hands the fragment to the injector as its view finder. onEvent then
 * binds the views and sets up the suggestion list, two watchers on the query field, the clear and
 * search buttons, the receiver for SearchManager results and, once per fragment, the results
 * fragment.
 */
package network.amy.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import android.content.IntentFilter;

import com.fleeber.R;

import network.amy.common.ui_items.BigLoading;
import network.amy.search.SearchResultsMapListFragment_;
import network.amy.util.helpers.AnalyticsTracker;
import network.amy.util.helpers.SearchManager;

import unnamed.ActivityInjector;
import unnamed.EventListener;
import unnamed.NotificationConfigHelper;
import unnamed.SuggestionsAdapter;
import unnamed.ViewFinder;

/**
 * Injects the search, inflates the search tab, binds its views, wires the typing watchers and
 * the suggestions, registers the result receiver and adds the results fragment.
 */
public final class SearchFragment_ extends SearchFragment implements ViewFinder, EventListener {
    private View rootView;
    private final ActivityInjector injector = new ActivityInjector();

    @Override
    public <T extends View> T findView(int id) {
        // Returns null before onCreateView and after onDestroyView, when no view is held.
        return this.rootView == null ? null : (T) this.rootView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActivityInjector previous = ActivityInjector.setCurrent(this.injector);
        ActivityInjector.register(this);
        this.searchService = SearchManager.getInstance(getActivity());
        this.analytics = AnalyticsTracker.create(getActivity(), this);
        this.headerInterceptor = NotificationConfigHelper.getInstance(getActivity(), this);
        // The beans are set before super.onCreate so they exist while it runs; the previous
        // injector is restored only after it returns.
        super.onCreate(savedInstanceState);
        ActivityInjector.setCurrent(previous);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);
        // A view from the superclass is used as is; the layout is inflated only when it returns
        // null.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_search, container, false);
        }
        return this.rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.injector.notifyViewChanged(this);
    }

    @Override
    public void onEvent(ViewFinder finder) {
        this.suggestionInput = (AutoCompleteTextView) finder.findView(R.id.suggestionInput);
        this.clearButton = (ImageView) finder.findView(R.id.clearButton);
        this.searchIconButton = (ImageView) finder.findView(R.id.searchIconButton);
        this.suggestionsCard = (CardView) finder.findView(R.id.suggestionsCard);
        this.searchEditText = (EditText) finder.findView(R.id.searchEditText);
        this.suggestionsList = (RecyclerView) finder.findView(R.id.suggestionsList);
        this.searchLabel = (TextView) finder.findView(R.id.searchLabel);
        this.resultsContainer = (FrameLayout) finder.findView(R.id.resultsContainer);
        this.mapContainer = (FrameLayout) finder.findView(R.id.mapContainer);
        this.loadingView = (BigLoading) finder.findView(R.id.loadingView);

        this.suggestionsAdapter = new SuggestionsAdapter(this.suggestions, this.searchEditText);
        this.suggestionsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.suggestionsList.setAdapter(this.suggestionsAdapter);
        // The handler is bound to the main looper, so whatever the debounce watcher posts to it
        // runs on the UI thread.
        this.searchEditText.addTextChangedListener(new SearchDebounceWatcher(this,
                new Handler(Looper.getMainLooper()), new SearchTickRunnable(this)));
        this.searchEditText.addTextChangedListener(new SearchQueryVisibilityWatcher(this));
        this.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text passes through both text watchers above, just as typing does.
                searchEditText.setText("");
            }
        });
        this.searchIconButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performSearch(false);
            }
        });
        // Registered each time the views are bound. It is not exported, so broadcasts from other
        // apps don't reach it.
        ContextCompat.registerReceiver(getActivity(), this.resultReceiver,
                new IntentFilter(SearchManager.ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
        // The field outlives the view, so a recreated view reuses the results fragment instead of
        // adding a second one under the same tag. It goes into the activity's fragment manager,
        // not a child manager.
        if (this.resultsFragment == null) {
            this.resultsFragment = new SearchResultsMapListFragment_();
            this.resultsFragment.setSearchFragment(this);
            getActivity().getSupportFragmentManager().beginTransaction()
                    .add(R.id.mapContainer, this.resultsFragment, "resultsFragment").commit();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so findView stops returning views of the destroyed layout.
        this.rootView = null;
    }
}
