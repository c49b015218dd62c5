/*
 * Fetches the device's last known location, saves it in preferences, then resolves country and
 * currency from it in the background. The order is setup(), which wires the geo service and
 * creates the location client, then start() with an activity. start() either reads the location or
 * asks for location permission with request code 101. For a retry to happen, the activity's
 * permission result must be passed to onPermissionsResult. On a grant that method reads the
 * location again; on a refusal, when start() asked for it, it shows a dialog offering to ask again
 * or exit.
 */
package network.amy.util.helpers;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.location.Location;

import androidx.core.content.ContextCompat;

import com.fleeber.R;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.tasks.OnSuccessListener;

import network.amy.AmyApplication;

import org.springframework.web.client.HttpStatusCodeException;
import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import unnamed.HeaderInterceptor;
import unnamed.MarketApiClient;
import unnamed.NetworkErrorHandler;
import unnamed.TaskScheduler;
import unnamed.ActivityPresenter;

public class LocationHelper implements NetworkErrorHandler.MessageErrorListener {

    AmyApplication app;

    ActivityPresenter prefs;

    RestClientErrorHandling geoService;

    Activity activity;

    HeaderInterceptor headerInterceptor;

    private FusedLocationProviderClient locationClient;
    /**
     * Set by start(); when false, a refusal ends the flow without any dialog.
     */
    private boolean showRationale = false;

    private void requestLocation() {
        // Only coarse permission is checked, though both coarse and fine are requested below.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener() {
                @Override
                public void onSuccess(Object result) {
                    Location location = (Location) result;
                    // getLastLocation can deliver null when no fix is cached; then nothing is
                    // stored and no lookup runs.
                    if (location != null) {
                        // Coordinates are stored as the raw bits of the double, so readers must
                        // convert them back with Double.longBitsToDouble.
                        prefs.latitude().put(Double.doubleToLongBits(location.getLatitude()));
                        prefs.longitude().put(Double.doubleToLongBits(location.getLongitude()));
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();
                        // The cast needs this object to be an AppLocationHelper, as the one from
                        // AppLocationHelper.getInstance is; any other subclass would throw
                        // ClassCastException here.
                        AppLocationHelper appHelper = (AppLocationHelper) LocationHelper.this;
                        // Resolve country and currency in the background.
                        TaskScheduler.execute(new ResolveLocationTask(appHelper, "", 0L, "", latitude, longitude));
                    }
                }
            });
        } else {
            // Code 101 is the one onPermissionsResult and RationaleRetryListener use; the answer
            // comes back through the activity.
            androidx.core.app.ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION}, 101);
        }
    }

    /**
     * Must run before start(), because it creates locationClient, which requestLocation uses.
     * geoService, headerInterceptor and app must already be set.
     */
    void setup() {
        NetworkErrorHandler.applyDefaultTimeouts(((MarketApiClient) geoService).getClient(), headerInterceptor);
        NetworkErrorHandler.handleNetworkError(geoService, app, this, false);
        // Built on the application object, so the client does not depend on which activity is
        // later passed to start().
        locationClient = new FusedLocationProviderClient(app);
    }

    public void onPermissionsResult(int requestCode, int[] grantResults) {

        switch (requestCode) {
            case 101:
                // If request is cancelled, the result arrays are empty.
                // Coarse, the first asked, is all that requestLocation needs.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestLocation();
                } else if (showRationale && activity != null && !activity.isFinishing()) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                    alertDialogBuilder.setMessage(app.getResources().getString(R.string.location_permission));
                    alertDialogBuilder.setPositiveButton("OK", new RationaleRetryListener(this));
                    alertDialogBuilder.setNegativeButton(activity.getResources().getString(R.string.cancel), new ExitClickListener(this));
                    alertDialogBuilder.show();
                }
                break;
        }
    }

    public void start(boolean showRationale, Activity activity) {
        this.showRationale = showRationale;
        this.activity = activity;
        requestLocation();
    }


    @Override
    public void onMessageError(HttpStatusCodeException errorInfo, String message) {

    }
}
