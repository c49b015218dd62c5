// Part of the stand-in for the app's backend, which can't be had here (see LocalServer).
package server;

import com.google.gson.JsonObject;

import java.net.InetAddress;
import java.util.Currency;
import java.util.Map;

/**
 * Calls that need no sign-in: the instruments table, geolocation, the maintenance texts and the
 * uploaded files.
 */
final class OpenEndpoints {

    /**
     * Countries as boxes of latitude and longitude, smaller ones first where boxes overlap:
     * code, currency, south, north, west, east.
     */
    private static final Object[][] COUNTRIES = {
            {"PT", "EUR", 36.8, 42.2, -9.6, -6.1},
            {"GB", "GBP", 49.9, 58.7, -8.2, 1.8},
            {"DE", "EUR", 47.2, 55.1, 5.8, 15.1},
            {"FR", "EUR", 42.3, 51.1, -4.8, 8.2},
            {"ES", "EUR", 36.0, 43.8, -9.4, 3.4},
            {"US", "USD", 24.5, 49.4, -124.8, -66.9},
            {"BR", "BRL", -33.8, 5.3, -74.0, -34.8},
            {"JP", "JPY", 24.0, 45.6, 122.9, 146.0},
    };

    private OpenEndpoints() {
    }

    static Reply instruments(Call call) {
        return Reply.json(call.data.instruments);
    }

    /**
     * GET countryForGeolocation?lat&lng: the ISO country code, as plain text.
     */
    static Reply country(Call call) {
        return Reply.text((String) countryAt(call)[0]);
    }

    /**
     * GET currencyForGeolocation?lat&lng: the country's currency, which Gson writes as its code.
     */
    static Reply currency(Call call) {
        return Reply.json(Currency.getInstance((String) countryAt(call)[1]));
    }

    private static Object[] countryAt(Call call) {
        double lat = call.number(call.required("lat"), "lat");
        double lng = call.number(call.required("lng"), "lng");
        for (Object[] country : COUNTRIES) {
            if (lat >= (double) country[2] && lat <= (double) country[3]
                    && lng >= (double) country[4] && lng <= (double) country[5]) {
                return country;
            }
        }
        throw new Reply.Refused(404, "No country known at " + lat + "," + lng);
    }

    /**
     * GET locationFromIP: where the caller's address is, {"location":{"latitude","longitude"}}.
     */
    static Reply locationFromIp(Call call) {
        InetAddress address = call.exchange.getRemoteAddress().getAddress();
        String ip = address.getHostAddress();
        double[] place = null;
        if (address.isLoopbackAddress() || address.isSiteLocalAddress() || address.isLinkLocalAddress()) {
            place = call.data.home;
        } else {
            for (Map.Entry<String, double[]> entry : call.data.ipLocations.entrySet()) {
                if (ip.startsWith(entry.getKey())) {
                    place = entry.getValue();
                }
            }
        }
        if (place == null) {
            throw new Reply.Refused(404, "No location known for " + ip);
        }
        JsonObject location = new JsonObject();
        location.addProperty("latitude", place[0]);
        location.addProperty("longitude", place[1]);
        JsonObject answer = new JsonObject();
        answer.add("location", location);
        answer.addProperty("ip", ip);
        return Reply.json(answer);
    }

    /**
     * GET maintenance_messages.txt: one "{localeKey}=message" line per locale.
     */
    static Reply maintenanceMessages(Call call) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : call.data.maintenance.entrySet()) {
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
        }
        return Reply.text(text.toString());
    }

    /**
     * GET files/{name}: an uploaded picture or media, with the type its extension tells.
     */
    static Reply file(Call call) {
        String name = call.path("name");
        byte[] bytes = call.data.files.get("/files/" + name);
        if (bytes == null) {
            throw new Reply.Refused(404, "No file " + name);
        }
        String extension = name.substring(name.lastIndexOf('.') + 1);
        String type;
        switch (extension) {
            case "jpg":
            case "jpeg":
                type = "image/jpeg";
                break;
            case "png":
                type = "image/png";
                break;
            case "mp4":
                type = "video/mp4";
                break;
            case "mp3":
                type = "audio/mpeg";
                break;
            case "m4a":
            case "aac":
                type = "audio/mp4";
                break;
            default:
                type = "application/octet-stream";
        }
        return Reply.bytes(type, bytes);
    }
}
