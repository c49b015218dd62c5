package network.amy.search;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fleeber.R;
import com.fleeber.api.domain.enumx.ProfileTypeBase;
import com.fleeber.api.domain.search.IndexType;
import com.fleeber.api.domain.search.ResultObject;
import com.fleeber.api.domain.search.SearchResultBundle;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import network.amy.AmyApplication;
import network.amy.fragments.SearchFragment;

import unnamed.ActivityPresenter;
import unnamed.ProfilePlaceholders;
import unnamed.ResultsAdapter;
import unnamed.SearchResultCardBinder;
import unnamed.SuccessListener;

/**
 * Map plus bottom-sheet view of search results. Markers, the result pager and the grid list all
 * work from resultBundle's results, and marker work waits for mapReady.
 */
public class SearchResultsMapListFragment
    extends Fragment implements com.google.android.gms.maps.c.a,
    com.google.android.gms.maps.c.b, com.google.android.gms.maps.e
{


    public boolean listShown = false;
    DisplayMetrics displayMetrics;
    ResultsAdapter resultsAdapter;
    SupportMapFragment mapFragment;
    AmyApplication app;
    FrameLayout mapContainer;
    SearchResultCardBinder imageLoader;
    network.amy.util.helpers.SearchManager searchState;
    network.amy.util.helpers.EventTracker navigator;
    ActivityPresenter locationStore;
    BottomSheetBehavior sheetBehavior;
    public FloatingActionButton toggleButton;
    LinearLayout bottomSheetView;
    float density;
    ResultsPagerFragment resultsPager;
    private com.google.android.gms.maps.model.c selectedMarker;
    private SearchFragment searchFragment;
    private com.google.android.gms.maps.c googleMap;
    private SearchResultBundle resultBundle;
    private boolean mapReady = false;
    private boolean resultsChanging = false;
    private boolean needsCameraUpdate = false;
    private boolean isLandscape = false;
    private Context context;
    private com.google.android.gms.location.a locationClient;
    private int peekHeightSmall;
    private int peekHeightLarge;
    private int mapSidePaddingWide;
    private int mapSidePadding;
    final List<com.google.android.gms.maps.model.c> markers = new ArrayList<>();
    /**
     * Marker to position and position back. Positions count only results that got a marker, so
     * they line up with result positions only when every result has a known IndexType.
     */
    final HashMap<com.google.android.gms.maps.model.c, Integer> markerIndex = new HashMap<com.google.android.gms.maps.model.c, Integer>();
    final HashMap<Integer, com.google.android.gms.maps.model.c> indexMarkers = new HashMap<Integer, com.google.android.gms.maps.model.c>();
    LatLngBounds visibleBounds;
    RecyclerView resultsList;
    int gridColumns = 2;
    final ProfileFollowReceiver profileFollowReceiver = new ProfileFollowReceiver();
    final AdReceiver adReceiver = new AdReceiver();
    /**
     * Holds only STATE_COLLAPSED or STATE_EXPANDED once the sheet callback runs; it is saved
     * across restarts under "state".
     */
    public Integer sheetState = BottomSheetBehavior.STATE_COLLAPSED;

    /**
     * With results, landscape reserves the wide side value and portrait the large peek height;
     * without results, portrait keeps only the small peek height.
     */
    private void applyMapPadding(int rSize, boolean isLandscape) {
        if (rSize > 0) {
            if (isLandscape) {
                googleMap.m(this.mapSidePaddingWide, this.mapSidePadding, 0, 0);
            } else {
                googleMap.m(0, this.mapSidePadding, 0, this.peekHeightLarge);
            }
        } else if (isLandscape) {
            googleMap.m(0, this.mapSidePadding, 0, 0);
        } else {
            googleMap.m(0, this.mapSidePadding, 0, this.peekHeightSmall);
        }
    }

    void moveCameraToLocation() {
        LatLng pos;
        int zoom;

        // Coordinates are stored as raw double bits. Zero bits decode to 0.0, meaning none was
        // stored, so the camera goes to (1e-7, 1e-7) at zoom 0 instead of zoom 14.
        if ((long) locationStore.latitude().get() == 0) {
            pos = new LatLng(+1e-7 + Double.longBitsToDouble((long) locationStore.latitude().get()), +1e-7 + Double.longBitsToDouble((long) locationStore.longitude().get()));
            zoom = 0;
        } else {
            pos = new LatLng(Double.longBitsToDouble((long) locationStore.latitude().get()), Double.longBitsToDouble((long) locationStore.longitude().get()));

            zoom = 14;
        }

        moveCamera(pos, zoom);
        searchState.runSearch(true, false, false);
    }

    void requestLocation()
    {
        // Without coarse location permission nothing happens here, and no permission is requested.
        if (androidx.core.content.a.a(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            locationClient.t().f(new SuccessListener() {

                public void onSuccess(Object o) {
                    Location location = (Location)o;
                    // A null location leaves the stored coordinates as they were.
                    if (location != null) {
                        // Stored as doubleToLongBits so moveCameraToLocation can decode them with
                        // longBitsToDouble.
                        locationStore.latitude().put(Double.doubleToLongBits(location.getLatitude()));
                        locationStore.longitude().put(Double.doubleToLongBits(location.getLongitude()));
                        if (mapReady) {
                            moveCameraToLocation();
                        } else {
                            moveToLocationWhenReady();
                        }
                    }
                }

            }
                                            );
        }
    }

    /**
     * Map-ready handler. The mapReady guard makes every call after the first do nothing, including
     * the ones from loadMapFragment.
     */
    @Override
    public void h(com.google.android.gms.maps.c googleMap)
    {
        if (!mapReady) {
            this.googleMap = googleMap;

            if (googleMap.e() != null) {
                this.googleMap.e().a(false);
                this.googleMap.e().b(true);
                this.googleMap.e().c(!isLandscape);
            }
            if (getActivity() != null) {
                try {
                    // A missing style resource leaves the default map style.
                    this.googleMap.g(
                            MapStyleOptions.x0(getActivity(), R.raw.map_style_json));
                } catch (Resources.NotFoundException e) {
                }
                // Applied only when coarse location permission is already granted.
                if (androidx.core.content.a.a(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                {
                    this.googleMap.h(true);
                }
            }
            this.googleMap.i(this);
            this.googleMap.j(this);
            // No results are shown yet, so the small padding applies; visible bounds are measured
            // only after it is set.
            applyMapPadding(0, isLandscape);
            visibleBounds = computeVisibleBounds();
            searchState.setVisibleBounds(visibleBounds);
            // Must be true before refreshMarkersWhenReady, which populates markers only once the
            // map is ready.
            mapReady = true;
            // After a restore the camera is not moved to the stored location.
            if (!needsCameraUpdate) {
                moveCameraToLocation();
            }
            refreshMarkersWhenReady(true);
        }
    }

    /**
     * Either retainResultSize or refreshUponPageClose skips the expanded-search confirmation. Ok
     * re-enters with refreshUponPageClose true, so the dialog cannot appear a second time.
     */
    public void refreshResults(final boolean animate, boolean retainResultSize,
                               boolean refreshUponPageClose)
    {
        if (!retainResultSize && !refreshUponPageClose && searchState.getResultBundle()
            .isExpandedSearch())
        {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                getActivity());
            dialogBuilder.setTitle(null);
            dialogBuilder
                .setMessage(getResources().getString(R.string.expandSearch));

            dialogBuilder
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        refreshResults(animate, false, true);
                    }
                });
            dialogBuilder.setNegativeButton(R.string.cancel,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton)
                                                {
                                                    resultsAdapter.clearResults();
                                                    notifyAdapterChanged();
                                                    if (googleMap != null) {
                                                        googleMap.c();
                                                    }
                                                    dialog.dismiss();
                                                }

                                            }
                                           );
            AlertDialog dialog = dialogBuilder.create();
            dialog.show();
            return;
        }

        // While true, selectMarker ignores page changes that the pager refresh below triggers.
        resultsChanging = true;

        // The new bundle takes the search manager's fields, but its result list is the same
        // object; the adapter gets its own ArrayList.
        resultBundle = new SearchResultBundle();
        resultBundle.setOriginalSize(searchState.getResultBundle().getOriginalSize());
        resultBundle.setQueryPlace(searchState.getResultBundle().getQueryPlace());
        resultBundle.setQueryMusic(searchState.getResultBundle().getQueryMusic());
        resultBundle.setProximity(searchState.getResultBundle().getProximity());
        resultBundle.setResults(searchState.getResultBundle().getResults());

        resultsAdapter.clearResults();
        resultsAdapter
            .addResults(new ArrayList<ResultObject>(resultBundle.getResults()));
        notifyAdapterChanged();
        refreshMarkersWhenReady(animate);
        resultsChanging = false;
        needsCameraUpdate = false;
    }

    /**
     * Rebuilds all markers from resultBundle. The pager fragment is created only once; later calls
     * just hand it a fresh copy of the results.
     */
    void populateMarkers(boolean animate)
    {
        if (resultsPager == null) {
            resultsPager = new ResultsPagerFragment_();
            androidx.fragment.app.c0 fragmentTransaction = this.getChildFragmentManager()
                .j();
            fragmentTransaction
                .b(R.id.tinderFragment, resultsPager, "tinderFragment");
            fragmentTransaction.g();
        }

        resultsPager.parentFragment = this;
        resultsPager.setResults(new ArrayList<ResultObject>(resultBundle.getResults()));

        // markers is emptied, while the two index maps are overwritten position by position below.
        markers.clear();
        googleMap.c();
        LatLngBounds.a builder = new LatLngBounds.a();
        int i = 0;

        List<ResultObject> activeResults = new ArrayList<ResultObject>(
            resultBundle.getResults());
        for (ResultObject result : activeResults) {
            IndexType indexType = IndexType
                .findById(result.getSearchResultTypeId());
            // Results whose type id matches no IndexType get no marker and do not advance i.
            if (indexType != null) {
                com.google.android.gms.maps.model.c marker = googleMap.a(
                    new MarkerOptions().y0(
                        new LatLng(result.getLat(), result.getLng()))
                        .z0(result.getName()));

                ProfileTypeBase profileType = null;
                if (result.getRelatedProfile() != null) {
                    profileType = ProfileTypeBase
                        .findById(result.getRelatedProfile().getProfileTypeId());
                }

                // pin icon chosen by the position of the result type in IndexType
                int cardImageRes = 0;
                // Any ordinal outside 0 to 5 leaves cardImageRes at 0.
                switch (indexType.ordinal()) {
                case 0:
                    cardImageRes = R.drawable.pin_user;
                    break;
                case 1:
                    // profileType is null when the result has no related profile.
                    cardImageRes = ProfilePlaceholders.getPin(profileType);
                    break;
                case 2:
                    cardImageRes = R.drawable.pin_band;
                    break;
                case 3:
                    cardImageRes = R.drawable.pin_product;
                    break;
                case 4:
                    cardImageRes = R.drawable.pin_event;
                    break;
                case 5:
                    cardImageRes = R.drawable.pin_opportunity;
                    break;
                }

                marker.c(com.google.android.gms.maps.model.b.a(cardImageRes));

                markers.add(marker);
                markerIndex.put(marker, i);
                indexMarkers.put(i, marker);
                builder.b(marker.a());
                i++;
            }
        }

        // Padding follows the full result count, including results that got no marker.
        applyMapPadding(activeResults.size(), isLandscape);

        // Tapping a known marker logs it and turns the pager to its page; returning false keeps
        // the map's default tap behaviour.
        googleMap.l(new com.google.android.gms.maps.c.d() {

            @Override
            public boolean a(com.google.android.gms.maps.model.c marker)
            {
                selectedMarker = marker;
                if (markers.contains(marker)) {
                    navigator.logMarkerClick(IndexType.findById(
                        resultBundle.getResults().get(markerIndex.get(marker))
                            .getSearchResultTypeId()));
                    resultsPager.selectPage(markerIndex.get(marker));
                }
                return false;
            }

        }
                            );

        if (animate) {
            try {
                LatLngBounds bounds = builder.a();
                if (mapReady) {
                    googleMap
                        .b(com.google.android.gms.maps.b.b(bounds, 0));
                }
            } catch (IllegalStateException e) {
                // thrown when the bounds builder has no points
            }
        }

    }

    /**
     * Needs the injected fields and views set, and onCreate already run for isLandscape and
     * resultBundle. Registers two receivers that onDestroy unregisters.
     */
    public void setupViews()
    {
        getActivity().getWindow()
            .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        getActivity().registerReceiver(profileFollowReceiver, new IntentFilter(
            "profileFollow"));
        getActivity().registerReceiver(adReceiver, new IntentFilter("newAdAvailable"));
        locationClient = new com.google.android.gms.location.a(app);
        // context and locationClient are both set before requestLocation, which reads them.
        context = this.getActivity();
        if (isLandscape) {
            FrameLayout.LayoutParams mapParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
            mapParams.gravity = Gravity.START;
            mapContainer.setLayoutParams(mapParams);
        }

        // Device location is requested only when the location is not manual and no coordinates are
        // stored.
        if (!(boolean) locationStore.manualLocation().get()) {
            if ((long) locationStore.latitude().get() == 0) {
                requestLocation();
            }
        }

        if (context != null) {
            displayMetrics = getActivity().getResources().getDisplayMetrics();
            density = displayMetrics.density;
            // Converts dp to pixels; at density 2.0 these become 136, 360, 620 and 108 px.
            peekHeightSmall = Math.round(density * 68);
            peekHeightLarge = Math.round(density * 180);
            mapSidePaddingWide = Math.round(density * 310);
            mapSidePadding = Math.round(density * 54);
            // Integer division truncates before rounding: 1080 px gives 2 columns, 480 px gives 0,
            // which is raised to 1.
            gridColumns = Math.max(1, Math.round(displayMetrics.widthPixels / 500));

        }

        resultsAdapter = new ResultsAdapter(this.getActivity(),
                                            getActivity().getSupportFragmentManager(), imageLoader);
        resultsAdapter.addResults(resultBundle.getResults());

        resultsList.setHasFixedSize(false);
        androidx.recyclerview.widget.StaggeredGridLayoutManager staggeredGridLayoutManager = new androidx.recyclerview.widget.StaggeredGridLayoutManager(
            gridColumns, androidx.recyclerview.widget.StaggeredGridLayoutManager.VERTICAL);
        resultsList.setLayoutManager(staggeredGridLayoutManager);
        resultsList.setAdapter(resultsAdapter);

        sheetBehavior = BottomSheetBehavior.o(bottomSheetView);
        bottomSheetView.setOnTouchListener(null);
        sheetBehavior.s(new BottomSheetBehavior.d() {


            public void a(View bottomSheet, float slideOffset)
            {
            }


            public void b(View view, int newState)
            {

                // Without toggleButton, state changes are ignored, sheetState included.
                if (toggleButton != null) {
                    switch (newState) {
                    case BottomSheetBehavior.STATE_EXPANDED:
                        sheetState = newState;
                        toggleButton
                            .setImageResource(R.drawable.ic_place_primary_24dp);
                        listShown = false;
                        break;
                    // HIDDEN is folded into COLLAPSED.
                    case BottomSheetBehavior.STATE_HIDDEN:
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        sheetState = BottomSheetBehavior.STATE_COLLAPSED;
                        loadMapFragment();
                        toggleButton
                            .setImageResource(R.drawable.ic_dashboard_primary_24dp);
                        listShown = true;
                        break;
                    default:
                        break;
                    }
                }
            }
        });
        sheetBehavior.w(sheetState);

        // The collapsed-state setup is repeated directly for the initial state.
        if (sheetState == BottomSheetBehavior.STATE_COLLAPSED) {
            loadMapFragment();
            toggleButton.setImageResource(R.drawable.ic_dashboard_primary_24dp);
            listShown = true;
        }

        if (searchState.getResultBundle().getResults().size() > 0) {
            // retainResultSize is true, so results already present never raise the expanded-search
            // dialog.
            refreshResults(true, true, false);
        }

        toggleButton.setOnClickListener(new View.OnClickListener() {


            public void onClick(View v)
            {
                toggleListMap();
            }
        });
    }

    public void ensureMapView()
    {
        loadMapFragment();
    }

    void moveToLocationWhenReady()
    {
        if (mapReady) {
            moveCameraToLocation();
        } else {
            moveToLocationWhenReady();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getActivity().getResources()
            .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            isLandscape = true;
        }

        // On restore the saved bundle and sheet state replace the search manager's, and the child
        // fragments are found by the tags they were added with.
        if (savedInstanceState != null) {
            needsCameraUpdate = true;
            resultBundle = (SearchResultBundle) savedInstanceState
                .getSerializable("internalResult");
            sheetState = (int) savedInstanceState.getInt("state");

            mapFragment = (SupportMapFragment) this.getChildFragmentManager().Z("mapFragment");
            resultsPager = (ResultsPagerFragment) this.getChildFragmentManager().Z("tinderFragment");
        } else {
            resultBundle = searchState.getResultBundle();
        }

        // A map fragment is added only when none was restored.
        if (mapFragment == null) {
            mapFragment = new SupportMapFragment();
            androidx.fragment.app.c0 fragmentTransaction = this.getChildFragmentManager()
                .j();
            fragmentTransaction
                .b(R.id.map, mapFragment, "mapFragment");
            fragmentTransaction.f();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registrations in setupViews; unregistering a receiver that was never
        // registered throws, so setupViews must have run.
        getActivity().unregisterReceiver(profileFollowReceiver);
        getActivity().unregisterReceiver(adReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 100 needs at least two results, and the first two must both be granted.
        if (requestCode == 100) {
            if (grantResults.length > 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED)
            {
                requestLocation();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // Keys must match the ones read back in onCreate.
        savedInstanceState.putSerializable("internalResult", this.resultBundle);
        savedInstanceState.putSerializable("state", sheetState);
    }

    /**
     * The south-west corner goes to screen coordinates and back with no offset applied.
     */
    public LatLngBounds computeVisibleBounds()
    {
        LatLngBounds bounds = googleMap.d().b().o;
        LatLng sw = bounds.k_2;
        Point swScreen = googleMap.d().c(sw);
        Point swScreenPadded = new Point(swScreen.x, swScreen.y);
        LatLng swPadded = googleMap.d().a(swScreenPadded);
        LatLngBounds actualBounds = new LatLngBounds(swPadded, bounds.l);

        return actualBounds;
    }

    public void loadMapFragment()
    {

        // Until googleMap is set, this is handed to mapFragment. After that, h(googleMap) runs,
        // and its mapReady guard makes it do nothing.
        if (googleMap == null) {
            if (mapFragment != null) {
                mapFragment.e(this);
            } else {
                this.ensureMapView();
            }
        } else {
            h(googleMap);
        }
    }

    public void moveCamera(LatLng position, int zoomLevel)
    {
        googleMap.f(com.google.android.gms.maps.b.c(position, zoomLevel));
    }

    /**
     * Ignored while results are being replaced, and for a result not in the list (index -1). When
     * the position has no marker, only the previously selected marker is acted on.
     */
    public void selectMarker(ResultObject result)
    {
        if (!resultsChanging) {
            LatLng pos = new LatLng(result.getLat(), result.getLng());
            int k = resultBundle.getResults().indexOf(result);
            if (k != -1) {
                if (indexMarkers.get(k) != null) {
                    selectedMarker = indexMarkers.get(k);
                    selectedMarker.e();
                    googleMap.b(com.google.android.gms.maps.b.a(pos));
                } else {
                    if (selectedMarker != null) {
                        selectedMarker.b();
                    }
                }
            }
        }
    }

    void notifyAdapterChanged()
    {
        resultsAdapter.notifyDataSetChanged();
    }

    public void saveVisibleBounds()
    {
        searchState.setVisibleBounds(computeVisibleBounds());
    }

    public void onTabSelected(int tab)
    {
        switch (tab) {
            case 1:
                if (searchFragment != null) {
                    searchFragment.showSuggestions();
                }
                break;

            default:
                break;
        }
    }

    void refreshMarkersWhenReady(boolean animate) {
        if (mapReady && resultBundle.getResults().size() > 0) {
            populateMarkers(animate);
        } else {
            refreshMarkersWhenReady(animate);
        }
    }

    public void setSearchFragment(SearchFragment search) {
        searchFragment = search;
    }

    /**
     * listShown is true while the sheet is collapsed, and a tap then expands it. The flag is
     * flipped here and also in the sheet callback.
     */
    public void toggleListMap() {
        if (!listShown) {
            sheetState = BottomSheetBehavior.STATE_COLLAPSED;
            navigator.logResultPanelLayoutChange("map", false);
            sheetBehavior.w(sheetState);
        } else {
            sheetState = BottomSheetBehavior.STATE_EXPANDED;
            navigator.logResultPanelLayoutChange("list", false);
            sheetBehavior.w(sheetState);
            if (searchFragment != null) {
                searchFragment.hideSuggestions();
            }
        }
        listShown = !listShown;
    }

    /**
     * A profileId of 0 means the extra is absent, and it is ignored. Only the first matching
     * result changes, by one follower up or down.
     */
    public class ProfileFollowReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            long profileId = intent.getLongExtra("profileId", 0);
            if (profileId != 0) {
                for (ResultObject resultObject : resultBundle.getResults()) {
                    if (resultObject.getResultId().equals(profileId)) {
                        if (intent.getBooleanExtra("followed", false)) {
                            resultObject.setFollowers(resultObject.getFollowers() + 1);
                        } else {
                            resultObject.setFollowers(resultObject.getFollowers() - 1);
                        }
                        resultsAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    public class AdReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }
}
