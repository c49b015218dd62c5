// Stand-in for the fused location service of the Google Play services app, which lives on a device
// and not here. The real location client (play-services-location) binds to it as on a device, by the
// action named after it (GoogleLocationManagerService.START) in the package com.google.android.gms.
package com.google.android.location.internal;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.GetServiceRequest;
import com.google.android.gms.common.internal.IGmsCallbacks;
import com.google.android.gms.common.internal.IGmsServiceBroker;
import com.google.android.gms.internal.location.zzam;

import java.lang.reflect.Proxy;

/**
 * The binder that the service hands: it gives a client that connects the location service, whose
 * last location is the device's newest fix among its location providers. Only the members the
 * app reaches answer.
 */
public final class GoogleLocationManagerService extends IGmsServiceBroker.Stub {

    private final Context device;

    public GoogleLocationManagerService(Context device) {
        this.device = device;
    }

    @Override
    public void getService(IGmsCallbacks callbacks, GetServiceRequest request) throws RemoteException {
        callbacks.onPostInitComplete(ConnectionResult.SUCCESS, new LocationService(), null);
    }

    final class LocationService extends Binder {

        LocationService() {
            attachInterface((IInterface) Proxy.newProxyInstance(zzam.class.getClassLoader(), new Class<?>[] {zzam.class},
                    (self, method, args) -> {
                        switch (method.getName()) {
                            case "zzd": // getLastLocation
                                return lastLocation();
                            case "asBinder":
                                return this;
                            default:
                                return null;
                        }
                    }), "com.google.android.gms.location.internal.IGoogleLocationManagerService");
        }
    }

    /**
     * The newest last known location of the device's enabled providers, or null without one.
     */
    Location lastLocation() {
        LocationManager locations = (LocationManager) device.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        for (String provider : locations.getProviders(true)) {
            Location fix = locations.getLastKnownLocation(provider);
            if (fix != null && (last == null || fix.getTime() > last.getTime())) {
                last = fix;
            }
        }
        return last;
    }
}
