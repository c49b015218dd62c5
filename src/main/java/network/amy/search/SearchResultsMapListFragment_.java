/*
 * Subclass of SearchResultsMapListFragment that sets the application, a card binder, the search
 * state, an analytics tracker and a location store before the superclass's onCreate. Its view
 * comes from super.onCreateView, or from fragment_search_results when that returns null. After the
 * view is created the injector is notified. onEvent then looks up the map container, the bottom
 * sheet, the toggle button and the results list, and calls setupViews last.
 */
package network.amy.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.fleeber.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import network.amy.AmyApplication;
import network.amy.util.helpers.AnalyticsTracker;
import network.amy.util.helpers.SearchManager;

import unnamed.ActivityInjector;
import unnamed.ActivityPresenter;
import unnamed.EventListener;
import unnamed.ResultBinder;
import unnamed.ViewFinder;

/**
 * Injects the search, the card binder, the tracker and the stored location, inflates the map and
 * list, binds their views and sets them up.
 */
public final class SearchResultsMapListFragment_ extends SearchResultsMapListFragment implements ViewFinder, EventListener {
    private View rootView;
    private final ActivityInjector injector = new ActivityInjector();

    @Override
    public <T extends View> T findView(int id) {
        return this.rootView == null ? null : (T) this.rootView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActivityInjector previous = ActivityInjector.setCurrent(this.injector);
        ActivityInjector.register(this);
        // Needs the fragment to be attached: getActivity() is dereferenced, and its application
        // must be an AmyApplication or this cast throws.
        this.app = (AmyApplication) getActivity().getApplication();
        this.cardBinder = ResultBinder.bind(getActivity(), this);
        this.searchState = SearchManager.getInstance(getActivity());
        this.analytics = AnalyticsTracker.create(getActivity(), this);
        this.locationStore = new ActivityPresenter(getActivity());
        // Every field above is assigned before this call, so the superclass's onCreate can already
        // read them.
        super.onCreate(savedInstanceState);
        ActivityInjector.setCurrent(previous);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_search_results, container, false);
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
        this.mapContainer = (FrameLayout) finder.findView(R.id.mapContainer);
        this.bottomSheetView = (LinearLayout) finder.findView(R.id.bottomSheetView);
        this.toggleButton = (FloatingActionButton) finder.findView(R.id.toggleButton);
        this.resultsList = (RecyclerView) finder.findView(R.id.resultsList);
        // setupViews runs only after all four fields are assigned; an id missing from the layout
        // leaves its field null, because findView returns null for it.
        setupViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the root dropped, findView returns null until onCreateView builds a new view.
        this.rootView = null;
    }
}
