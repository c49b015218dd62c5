/*
 * Subclass of ResultsPagerFragment that creates the analytics tracker before the superclass's
 * onCreate. It keeps the view from super.onCreateView, or inflates fragment_results_pager when
 * that is null. Once the view exists it notifies the injector, and onEvent then finds the pager,
 * gives it a new ResultsPagerAdapter and adds a PageChangeListener.
 */
package network.amy.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fleeber.R;

import network.amy.common.ui_items.OnOffViewPager;
import network.amy.util.helpers.AnalyticsTracker;

import unnamed.ActivityInjector;
import unnamed.EventListener;
import unnamed.ViewFinder;

/**
 * Injects the tracker, inflates the pager and gives it its adapter and page listener.
 */
public final class ResultsPagerFragment_ extends ResultsPagerFragment implements ViewFinder, EventListener {
    private View rootView;
    private final ActivityInjector injector = new ActivityInjector();

    @Override
    public <T extends View> T findView(int id) {
        // rootView is null before onCreateView and after onDestroyView, so lookups made then
        // return null instead of searching a stale view.
        return this.rootView == null ? null : (T) this.rootView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActivityInjector previous = ActivityInjector.setCurrent(this.injector);
        ActivityInjector.register(this);
        // Assigned before super.onCreate, so the tracker is already set when the superclass's
        // onCreate runs.
        this.analytics = AnalyticsTracker.create(getActivity(), this);
        super.onCreate(savedInstanceState);
        ActivityInjector.setCurrent(previous);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_results_pager, container, false);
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
        this.pager = (OnOffViewPager) finder.findView(R.id.pager);
        // The adapter is built on the child fragment manager, so the pages it manages are nested
        // in this fragment rather than in the activity.
        this.pagerAdapter = new ResultsPagerAdapter(getChildFragmentManager());
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.addOnPageChangeListener(new PageChangeListener(this));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.rootView = null;
    }
}
