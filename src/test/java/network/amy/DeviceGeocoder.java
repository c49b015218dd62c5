package network.amy;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: the device's geocoding service, which Robolectric does not answer. It finds the
 * addresses that the host knows whose line holds the name asked for. Registered in
 * robolectric.properties, so the start and every test share it.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {

    // the addresses the device's geocoding service knows, as the host sets them
    public static List<Address> known = Collections.emptyList();

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Address address : known) {
            if (found.size() < maxResults
                    && address.getAddressLine(0).toLowerCase(Locale.ROOT).contains(locationName.toLowerCase(Locale.ROOT))) {
                found.add(address);
            }
        }
        return found;
    }
}
