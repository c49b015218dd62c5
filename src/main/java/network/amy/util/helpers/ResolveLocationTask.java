/*
 * Background task that asks the market API for the country and the currency at given coordinates
 * and saves each non-null answer into the helper's preferences.
 */
package network.amy.util.helpers;

import java.util.Currency;

import unnamed.MarketApiClient;
import unnamed.TaskScheduler;

class ResolveLocationTask extends TaskScheduler.Task {

    final AppLocationHelper helper;
    final double latitude;
    final double longitude;

    ResolveLocationTask(AppLocationHelper helper, String id, long delay, String serial, double latitude, double longitude) {
        super(id, delay, serial);
        this.helper = helper;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public void runTask() {

        try {
            // A failure here also skips the currency lookup, since both share one try block.
            String country = ((MarketApiClient) helper.geoService).getCountryForGeolocation(latitude, longitude);
            if (country != null) {
                helper.prefs.country().put(country);
            }
            Currency currency = ((MarketApiClient) helper.geoService).getCurrencyForGeolocation(latitude, longitude);
            if (currency != null) {
                // Saved as the ISO 4217 code that Currency.getCurrencyCode returns.
                helper.prefs.currency().put(currency.getCurrencyCode());
            }
        } catch (final Throwable e) {
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            handler.uncaughtException(Thread.currentThread(), e);
        }
    }
}
