/*
 * Shows the current search results both as pins on a Google Map and as a staggered grid in a
 * bottom sheet, with a child pager of result cards kept in step with the pins. The map arrives
 * asynchronously: loadMapFragment asks the SupportMapFragment for it, and onMapReady stores it and
 * sets mapReady. Until then, refreshMarkersWhenReady and moveToLocationWhenReady re-post
 * themselves every MAP_READY_RETRY_MS. resultBundle, filled in onCreate, feeds the grid, the pins,
 * the pager and the position maps, so onCreate must run before setupViews. The two broadcast
 * receivers registered in setupViews are unregistered in onDestroy.
 */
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
import unnamed.ThreadRunner;
import com.google.android.gms.tasks.OnSuccessListener;

public class SearchResultsMapListFragment
    extends Fragment implements com.google.android.gms.maps.GoogleMap.OnCameraIdleListener,
    com.google.android.gms.maps.GoogleMap.OnCameraMoveStartedListener, com.google.android.gms.maps.OnMapReadyCallback
{


    /**
     * True while the sheet is collapsed and false while it is expanded; toggleListMap reads it to
     * choose the other state and then flips it.
     */
    public boolean listShown = false;
    DisplayMetrics displayMetrics;
    ResultsAdapter resultsAdapter;
    SupportMapFragment mapFragment;
    AmyApplication app;
    FrameLayout mapContainer;
    SearchResultCardBinder cardBinder;
    network.amy.util.helpers.SearchManager searchState;
    network.amy.util.helpers.EventTracker analytics;
    ActivityPresenter locationStore;
    BottomSheetBehavior sheetBehavior;
    public FloatingActionButton toggleButton;
    LinearLayout bottomSheetView;
    float density;
    ResultsPagerFragment resultsPager;
    private com.google.android.gms.maps.model.Marker selectedMarker;
    private SearchFragment searchFragment;
    private com.google.android.gms.maps.GoogleMap googleMap;
    private SearchResultBundle resultBundle;
    /**
     * Set once, in onMapReady. googleMap may only be used after it is true, and the retry methods
     * poll it.
     */
    private boolean mapReady = false;
    /**
     * True while refreshResults rebuilds the adapter and markers; selectMarker ignores calls while
     * it is set.
     */
    private boolean resultsChanging = false;
    /**
     * Set when the fragment is restored from saved state, so onMapReady does not move the camera
     * to the stored location; refreshResults clears it.
     */
    private boolean needsCameraUpdate = false;
    private boolean isLandscape = false;
    private Context context;
    private com.google.android.gms.location.FusedLocationProviderClient locationClient;
    private int peekHeightSmall;
    private int peekHeightLarge;
    private int mapSidePaddingWide;
    private int mapSidePadding;
    /**
     * Holds the same markers as the keys of markerIndex; the click listener uses it to ignore
     * markers that the latest populateMarkers did not place.
     */
    final List<com.google.android.gms.maps.model.Marker> markers = new ArrayList<>();
    /**
     * Marker to position and position back. Positions are the results' positions, which are the
     * pager's pages too; a result with an unknown IndexType has no marker.
     */
    final HashMap<com.google.android.gms.maps.model.Marker, Integer> markerIndex = new HashMap<com.google.android.gms.maps.model.Marker, Integer>();
    /**
     * Positions whose result has no marker have no key here, so get returns null for them;
     * selectMarker then hides the info window instead of selecting.
     */
    final HashMap<Integer, com.google.android.gms.maps.model.Marker> indexMarkers = new HashMap<Integer, com.google.android.gms.maps.model.Marker>();
    LatLngBounds visibleBounds;
    RecyclerView resultsList;
    /**
     * Default used until setupViews computes a value from the screen width.
     */
    int gridColumns = 2;
    final ProfileFollowReceiver profileFollowReceiver = new ProfileFollowReceiver();
    final AdReceiver adReceiver = new AdReceiver();
    /**
     * Assignments in this class store only STATE_COLLAPSED or STATE_EXPANDED, with a hidden sheet
     * recorded as collapsed; the value is saved and restored with instance state.
     */
    public Integer sheetState = BottomSheetBehavior.STATE_COLLAPSED;
    // how long a wait for the map re-posts itself
    static final long MAP_READY_RETRY_MS = 200;

    /**
     * Padding order is left, top, right, bottom. With results, portrait leaves the large peek
     * height at the bottom and landscape leaves a wide left inset. With none, portrait keeps only
     * the small peek height at the bottom. At density 2, portrait with results gives top 108 px
     * and bottom 360 px.
     */
    private void applyMapPadding(int resultCount, boolean isLandscape) {
        if (resultCount > 0) {
            if (isLandscape) {
                googleMap.setPadding(this.mapSidePaddingWide, this.mapSidePadding, 0, 0);
            } else {
                googleMap.setPadding(0, this.mapSidePadding, 0, this.peekHeightLarge);
            }
        } else if (isLandscape) {
            googleMap.setPadding(0, this.mapSidePadding, 0, 0);
        } else {
            googleMap.setPadding(0, this.mapSidePadding, 0, this.peekHeightSmall);
        }
    }

    /**
     * Uses googleMap through moveCamera, so it needs the map to be set; requestLocation checks
     * mapReady, and onMapReady sets mapReady before calling it.
     */
    void moveCameraToLocation() {
        LatLng pos;
        int zoom;

        // Coordinates are stored as the raw long bits of doubles. Raw bits 0 decode to +0.0, so
        // this branch covers a stored latitude of exactly +0.0 and uses zoom 0, fully out, around
        // the stored point shifted by 1e-7 degrees on each axis. Any other latitude is centred at
        // zoom 14.
        if (locationStore.latitude().get() == 0) {
            pos = new LatLng(+1e-7 + Double.longBitsToDouble(locationStore.latitude().get()), +1e-7 + Double.longBitsToDouble(locationStore.longitude().get()));
            zoom = 0;
        } else {
            pos = new LatLng(Double.longBitsToDouble(locationStore.latitude().get()), Double.longBitsToDouble(locationStore.longitude().get()));

            zoom = 14;
        }

        moveCamera(pos, zoom);
        searchState.runSearch(true, false, false);
    }

    void requestLocation()
    {
        // Without coarse location permission nothing happens; this method does not ask for the
        // permission.
        if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        {
            locationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener() {

                public void onSuccess(Object o) {
                    Location location = (Location)o;
                    // getLastLocation can report success with no location; that result is ignored
                    // and nothing is stored.
                    if (location != null) {
                        // Stored as raw bits, the same encoding that moveCameraToLocation decodes.
                        locationStore.latitude().put(Double.doubleToLongBits(location.getLatitude()));
                        locationStore.longitude().put(Double.doubleToLongBits(location.getLongitude()));
                        // If the map is not ready yet, the camera move is polled for until it is.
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

    @Override
    public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap)
    {
        // Guards against re-entry: loadMapFragment calls this again with the stored map once it
        // exists, and those later calls do nothing.
        if (!mapReady) {
            this.googleMap = googleMap;

            if (googleMap.getUiSettings() != null) {
                this.googleMap.getUiSettings().setMapToolbarEnabled(false);
                this.googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                // Zoom buttons are shown in portrait only.
                this.googleMap.getUiSettings().setZoomControlsEnabled(!isLandscape);
            }
            if (getActivity() != null) {
                try {
                    // If the style resource is missing, the exception is caught and the map keeps
                    // its default style.
                    this.googleMap.setMapStyle(
                            MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.map_style_json));
                } catch (Resources.NotFoundException e) {
                }
                // setMyLocationEnabled needs location permission, so it is only called after this
                // check passes.
                if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                {
                    this.googleMap.setMyLocationEnabled(true);
                }
            }
            this.googleMap.setOnCameraIdleListener(this);
            this.googleMap.setOnCameraMoveStartedListener(this);
            // Starts with the no-results padding; populateMarkers reapplies padding for the real
            // result count.
            applyMapPadding(0, isLandscape);
            visibleBounds = computeVisibleBounds();
            searchState.setVisibleBounds(visibleBounds);
            // Set before the calls below so that refreshMarkersWhenReady populates at once instead
            // of scheduling a retry, and moveCameraToLocation finds the map set.
            mapReady = true;
            // A restored fragment keeps its camera instead of jumping to the stored location.
            if (!needsCameraUpdate) {
                moveCameraToLocation();
            }
            refreshMarkersWhenReady(true);
        }
    }

    public void refreshResults(final boolean animate, boolean retainResultSize,
                               boolean refreshUponPageClose)
    {
        // The expand-search prompt appears only for a plain refresh of an expanded search;
        // retaining the result size or refreshing after page close skips it.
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
                        // Calls back with refreshUponPageClose set, so the second pass skips this
                        // prompt and goes on to refresh.
                        refreshResults(animate, false, true);
                    }
                });
            dialogBuilder.setNegativeButton(R.string.cancel,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton)
                                                {
                                                    // Cancel empties the grid and, if the map exists,
                                                    // removes every marker from it.
                                                    resultsAdapter.clearResults();
                                                    notifyAdapterChanged();
                                                    if (googleMap != null) {
                                                        googleMap.clear();
                                                    }
                                                    dialog.dismiss();
                                                }

                                            }
                                           );
            AlertDialog dialog = dialogBuilder.create();
            dialog.show();
            return;
        }

        resultsChanging = true;

        // A new bundle built from five fields of the search manager's bundle becomes this
        // fragment's resultBundle, which the markers, the pager and saved state all read.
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
        // When the map is not ready this only schedules the marker refresh, and the flags below
        // are reset before that scheduled refresh runs.
        refreshMarkersWhenReady(animate);
        resultsChanging = false;
        needsCameraUpdate = false;
    }

    void populateMarkers(boolean animate)
    {
        // The pager child is created on first use; commitNow adds it synchronously, so it is
        // attached before setResults below.
        if (resultsPager == null) {
            resultsPager = new ResultsPagerFragment_();
            androidx.fragment.app.FragmentTransaction fragmentTransaction = this.getChildFragmentManager()
                .beginTransaction();
            fragmentTransaction
                .add(R.id.tinderFragment, resultsPager, "tinderFragment");
            fragmentTransaction.commitNow();
        }

        resultsPager.parentFragment = this;
        // The pager gets its own copy of the list, and its page indexes match result positions.
        resultsPager.setResults(new ArrayList<ResultObject>(resultBundle.getResults()));

        // markers and the two index maps are emptied, so no entry points to a removed marker.
        markers.clear();
        markerIndex.clear();
        indexMarkers.clear();
        googleMap.clear();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // i counts every result, so each marker is keyed by its result's position in resultBundle,
        // which is also its pager page. With results [A of unknown type, B], B's marker is stored
        // under 1, and selecting page 1 finds it.
        int i = 0;

        List<ResultObject> activeResults = new ArrayList<ResultObject>(
            resultBundle.getResults());
        for (ResultObject result : activeResults) {
            IndexType indexType = IndexType
                .findById(result.getSearchResultTypeId());
            // Results whose type id matches no IndexType get no marker; i still counts them.
            if (indexType != null) {
                com.google.android.gms.maps.model.Marker marker = googleMap.addMarker(
                    new MarkerOptions().position(
                        new LatLng(result.getLat(), result.getLng()))
                        .title(result.getName()));

                ProfileTypeBase profileType = null;
                if (result.getRelatedProfile() != null) {
                    // profileType stays null when the result has no related profile.
                    profileType = ProfileTypeBase
                        .findById(result.getRelatedProfile().getProfileTypeId());
                }

                // pin icon chosen by the position of the result type in IndexType
                int cardImageRes = 0;
                // Case 1 picks the pin from ProfilePlaceholders by profileType; an ordinal with no
                // case leaves cardImageRes at 0.
                switch (indexType.ordinal()) {
                case 0:
                    cardImageRes = R.drawable.pin_user;
                    break;
                case 1:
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

                marker.setIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(cardImageRes));

                markers.add(marker);
                markerIndex.put(marker, i);
                indexMarkers.put(i, marker);
                // Only placed markers widen the camera bounds.
                builder.include(marker.getPosition());
            }
            i++;
        }

        // Padding uses the full result count, including results without a marker.
        applyMapPadding(activeResults.size(), isLandscape);

        googleMap.setOnMarkerClickListener(new com.google.android.gms.maps.GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker)
            {
                // Recorded even for markers outside the current set.
                selectedMarker = marker;
                if (markers.contains(marker)) {
                    // Logs the IndexType of the clicked marker's result, found through the
                    // marker's stored position.
                    analytics.logSearchPinClick(IndexType.findById(
                        resultBundle.getResults().get(markerIndex.get(marker))
                            .getSearchResultTypeId()));
                    // selectPage turns off the page-change echo, so moving the pager does not call
                    // selectMarker back.
                    resultsPager.selectPage(markerIndex.get(marker));
                }
                // Returning false lets the map run its default click handling as well.
                return false;
            }

        }
                            );

        if (animate) {
            try {
                // Fits every placed marker in view with no extra padding, and only when animate
                // was requested.
                LatLngBounds bounds = builder.build();
                if (mapReady) {
                    googleMap
                        .animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(bounds, 0));
                }
            } catch (IllegalStateException e) {
                // thrown when the bounds builder has no points
            }
        }

    }

    public void setupViews()
    {
        // Keeps the keyboard from resizing or panning the window.
        getActivity().getWindow()
            .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // Both receivers are registered as not exported, so broadcasts from other apps do not
        // reach them; onDestroy unregisters both.
        androidx.core.content.ContextCompat.registerReceiver(getActivity(), profileFollowReceiver, new IntentFilter(
            "profileFollow"), androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED);
        androidx.core.content.ContextCompat.registerReceiver(getActivity(), adReceiver, new IntentFilter("newAdAvailable"), androidx.core.content.ContextCompat.RECEIVER_NOT_EXPORTED);
        locationClient = com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(app);
        context = this.getActivity();
        // In landscape the map container is sized to its content and pinned to the start edge
        // instead of filling the layout.
        if (isLandscape) {
            FrameLayout.LayoutParams mapParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
            mapParams.gravity = Gravity.START;
            mapContainer.setLayoutParams(mapParams);
        }

        // The device location is requested only when no manual location is set and the stored
        // latitude bits are 0.
        if (!locationStore.manualLocation().get()) {
            if (locationStore.latitude().get() == 0) {
                requestLocation();
            }
        }

        if (context != null) {
            displayMetrics = getActivity().getResources().getDisplayMetrics();
            density = displayMetrics.density;
            // Converts dp to pixels: at density 2 the peek heights are 136 and 360 px and the side
            // paddings 620 and 108 px.
            peekHeightSmall = Math.round(density * 68);
            peekHeightLarge = Math.round(density * 180);
            mapSidePaddingWide = Math.round(density * 310);
            mapSidePadding = Math.round(density * 54);
            // widthPixels / 500 is integer division, and Math.max keeps at least one column: 1080
            // px gives 2 columns, while 480 px gives 0, which is raised to 1.
            gridColumns = Math.max(1, Math.round(displayMetrics.widthPixels / 500));

        }

        resultsAdapter = new ResultsAdapter(this.getActivity(),
                                            getActivity().getSupportFragmentManager(), cardBinder);
        // Reads resultBundle, so onCreate must already have set it.
        resultsAdapter.addResults(resultBundle.getResults());

        resultsList.setHasFixedSize(false);
        androidx.recyclerview.widget.StaggeredGridLayoutManager staggeredGridLayoutManager = new androidx.recyclerview.widget.StaggeredGridLayoutManager(
            gridColumns, androidx.recyclerview.widget.StaggeredGridLayoutManager.VERTICAL);
        resultsList.setLayoutManager(staggeredGridLayoutManager);
        resultsList.setAdapter(resultsAdapter);

        sheetBehavior = BottomSheetBehavior.from(bottomSheetView);
        bottomSheetView.setOnTouchListener(null);
        // Only the expanded, collapsed and hidden states are handled; dragging and settling change
        // nothing.
        sheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {


            public void onSlide(View bottomSheet, float slideOffset)
            {
            }


            public void onStateChanged(View view, int newState)
            {

                if (toggleButton != null) {
                    switch (newState) {
                    // When the sheet expands, the button shows the place icon and listShown
                    // becomes false.
                    case BottomSheetBehavior.STATE_EXPANDED:
                        sheetState = newState;
                        toggleButton
                            .setImageResource(R.drawable.ic_place_primary_24dp);
                        listShown = false;
                        break;
                    case BottomSheetBehavior.STATE_HIDDEN:
                    // A hidden sheet is treated as collapsed: the map is loaded, the button shows
                    // the dashboard icon and listShown becomes true.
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
        sheetBehavior.setState(sheetState);

        // Repeats the collapsed branch directly, so the map loads and the button and flag are set
        // even if no state change is reported.
        if (sheetState == BottomSheetBehavior.STATE_COLLAPSED) {
            loadMapFragment();
            toggleButton.setImageResource(R.drawable.ic_dashboard_primary_24dp);
            listShown = true;
        }

        if (searchState.getResultBundle().getResults().size() > 0) {
            // Passing retainResultSize as true skips the expand-search prompt on this refresh.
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
            // Re-posts itself every MAP_READY_RETRY_MS, with no limit, until onMapReady sets
            // mapReady.
            ThreadRunner.runTask("", new Runnable() { public void run() { moveToLocationWhenReady(); } }, MAP_READY_RETRY_MS);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Orientation is read once here; it drives the padding, the zoom controls and the map
        // container layout.
        if (getActivity().getResources()
            .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            isLandscape = true;
        }

        // On restore, the saved bundle and sheet state are reused and the existing child fragments
        // are found by tag, so they are not added a second time.
        if (savedInstanceState != null) {
            needsCameraUpdate = true;
            resultBundle = (SearchResultBundle) savedInstanceState
                .getSerializable("internalResult");
            sheetState = savedInstanceState.getInt("state");

            mapFragment = (SupportMapFragment) this.getChildFragmentManager().findFragmentByTag("mapFragment");
            resultsPager = (ResultsPagerFragment) this.getChildFragmentManager().findFragmentByTag("tinderFragment");
        } else {
            // A fresh start shares the search manager's bundle object.
            resultBundle = searchState.getResultBundle();
        }

        if (mapFragment == null) {
            mapFragment = new SupportMapFragment();
            androidx.fragment.app.FragmentTransaction fragmentTransaction = this.getChildFragmentManager()
                .beginTransaction();
            fragmentTransaction
                .add(R.id.map, mapFragment, "mapFragment");
            // commit is asynchronous, so the map fragment is attached later, unlike the pager's
            // commitNow.
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Relies on setupViews having registered both receivers; unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(profileFollowReceiver);
        getActivity().unregisterReceiver(adReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Retries the location request only when at least two results came back and the first two
        // are granted.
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
        // Saved under the keys that onCreate reads back on restore.
        savedInstanceState.putSerializable("internalResult", this.resultBundle);
        savedInstanceState.putSerializable("state", sheetState);
    }

    public LatLngBounds computeVisibleBounds()
    {
        // Requires googleMap to be set; it is called from onMapReady and, through
        // saveVisibleBounds, whenever the camera comes to rest.
        LatLngBounds bounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
        LatLng sw = bounds.southwest;
        Point swScreen = googleMap.getProjection().toScreenLocation(sw);
        Point swScreenPadded = new Point(swScreen.x, swScreen.y);
        LatLng swPadded = googleMap.getProjection().fromScreenLocation(swScreenPadded);
        LatLngBounds actualBounds = new LatLngBounds(swPadded, bounds.northeast);

        return actualBounds;
    }

    public void loadMapFragment()
    {

        // Until googleMap is set, this is handed to mapFragment. After that, onMapReady runs,
        // and its mapReady guard makes it do nothing.
        if (googleMap == null) {
            if (mapFragment != null) {
                mapFragment.getMapAsync(this);
            } else {
                this.ensureMapView();
            }
        } else {
            onMapReady(googleMap);
        }
    }

    public void moveCamera(LatLng position, int zoomLevel)
    {
        // googleMap must already be set; if it is not, this call throws NullPointerException.
        googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(position, zoomLevel));
    }

    public void selectMarker(ResultObject result)
    {
        // Ignored while refreshResults is rebuilding.
        if (!resultsChanging) {
            LatLng pos = new LatLng(result.getLat(), result.getLng());
            // indexOf finds the first equal result, and its position is the key into indexMarkers;
            // a result not in the bundle does nothing.
            int index = resultBundle.getResults().indexOf(result);
            if (index != -1) {
                if (indexMarkers.get(index) != null) {
                    selectedMarker = indexMarkers.get(index);
                    selectedMarker.showInfoWindow();
                    googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(pos));
                } else {
                    if (selectedMarker != null) {
                        selectedMarker.hideInfoWindow();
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
        // Only tab 1 reacts, by showing suggestions when a search fragment has been set.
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

    void refreshMarkersWhenReady(final boolean animate) {
        // With the map ready but no results, nothing happens and the previous markers stay; before
        // the map is ready, it polls every MAP_READY_RETRY_MS.
        if (mapReady && resultBundle.getResults().size() > 0) {
            populateMarkers(animate);
        } else if (!mapReady) {
            ThreadRunner.runTask("", new Runnable() { public void run() { refreshMarkersWhenReady(animate); } }, MAP_READY_RETRY_MS);
        }
    }

    /**
     * The search follows the area the map shows once it stops moving.
     */
    @Override
    public void onCameraIdle() {
        saveVisibleBounds();
    }

    @Override
    public void onCameraMoveStarted(int reason) {
    }

    public void setSearchFragment(SearchFragment search) {
        searchFragment = search;
    }

    public void toggleListMap() {
        // When listShown is false the sheet is collapsed; otherwise it is expanded and suggestions
        // are hidden. The flag is flipped here as well as in the sheet callback.
        if (!listShown) {
            sheetState = BottomSheetBehavior.STATE_COLLAPSED;
            analytics.logResultPanelLayoutChange("map", false);
            sheetBehavior.setState(sheetState);
        } else {
            sheetState = BottomSheetBehavior.STATE_EXPANDED;
            analytics.logResultPanelLayoutChange("list", false);
            sheetBehavior.setState(sheetState);
            if (searchFragment != null) {
                searchFragment.hideSuggestions();
            }
        }
        listShown = !listShown;
    }

    public class ProfileFollowReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            long profileId = intent.getLongExtra("profileId", 0);
            // A missing or zero profileId is ignored.
            if (profileId != 0) {
                // Only the first result with that id is updated, and then the grid is refreshed.
                for (ResultObject resultObject : resultBundle.getResults()) {
                    if (resultObject.getResultId().equals(profileId)) {
                        // A true followed extra adds one follower; false or missing removes one.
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
