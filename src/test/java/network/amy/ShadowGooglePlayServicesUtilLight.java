package network.amy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtilLight;
import com.google.android.location.internal.GoogleLocationManagerService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part for Google Play services, which a device holds and Robolectric lacks: the Play
 * services app is installed, with its fused location service bound as the real location client
 * binds it, and the device stands at its place. The Maps SDK finds the map renderer in that app's
 * code by itself. Registered in robolectric.properties, so the start and every test share it.
 */
@Implements(GooglePlayServicesUtilLight.class)
public class ShadowGooglePlayServicesUtilLight {

    static final String PLAY_SERVICES = "com.google.android.gms";
    // the version of the Play services app on the device
    static final int PLAY_SERVICES_VERSION = 230815000;
    static final String LOCATION_ACTION = "com.google.android.location.internal.GoogleLocationManagerService.START";
    // where the device is: Lisbon
    static final double DEVICE_LATITUDE = 38.7223;
    static final double DEVICE_LONGITUDE = -9.1393;

    /**
     * Whether the device's Play services app is at least the version asked for. Its signature,
     * which the library checks against Google's, is the device's and not the host's to show.
     */
    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return install(context).versionCode >= minApkVersion ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
    }

    /**
     * The Play services app on the device, set up the first time a test or the start asks for it
     * (Robolectric gives each test a new device).
     */
    static synchronized PackageInfo install(Context context) {
        PackageManager packages = context.getPackageManager();
        try {
            return packages.getPackageInfo(PLAY_SERVICES, 0);
        } catch (PackageManager.NameNotFoundException notYet) {
            PackageInfo app = new PackageInfo();
            app.packageName = PLAY_SERVICES;
            app.versionCode = PLAY_SERVICES_VERSION;
            shadowOf(packages).installPackage(app);
            ComponentName service = new ComponentName(PLAY_SERVICES, GoogleLocationManagerService.class.getName());
            Intent bind = new Intent(LOCATION_ACTION).setPackage(PLAY_SERVICES);
            shadowOf((Application) context.getApplicationContext()).setComponentNameAndServiceForBindServiceForIntent(bind, service,
                    new GoogleLocationManagerService(context.getApplicationContext()));
            Location place = new Location(LocationManager.GPS_PROVIDER);
            place.setLatitude(DEVICE_LATITUDE);
            place.setLongitude(DEVICE_LONGITUDE);
            place.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(place);
            return app;
        }
    }
}
