package network.amy.util.helpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.List;

import unnamed.ActivityPresenter;

/**
 * Currency of the user's place, read from the user prefs that the login and the location lookup
 * fill.
 */
public class CurrencyHelper {

    ActivityPresenter userPrefs;

    /**
     * The currencies a price can be given in: the place's own first, then the others by code.
     */
    public List<Currency> getCurrencies() {
        List<Currency> currencies = new ArrayList<>(Currency.getAvailableCurrencies());
        Collections.sort(currencies, new Comparator<Currency>() {
            @Override
            public int compare(Currency a, Currency b) {
                return a.getCurrencyCode().compareTo(b.getCurrencyCode());
            }
        });
        String placeCode = userPrefs.currency().get();
        for (Currency currency : currencies) {
            if (currency.getCurrencyCode().equals(placeCode)) {
                currencies.remove(currency);
                currencies.add(0, currency);
                break;
            }
        }
        return currencies;
    }
}
