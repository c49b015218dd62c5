package network.amy.util.helpers;

import unnamed.ActivityPresenter;

/**
 * Currency of the user's place, read from the user prefs that the login and the location lookup
 * fill.
 */
public class CurrencyHelper {

    ActivityPresenter userPrefs;
}
