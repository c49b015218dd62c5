/*
 * Fills a spinner with profiles using the platform's simple item layout, where each row's text
 * comes from the profile's toString; getProfile returns the typed item.
 */
package network.amy.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.fleeber.api.domain.Profile;

import java.util.List;

/**
 * A spinner of profiles.
 */
public class SimpleProfileSpinnerAdapter extends ArrayAdapter<Profile> {

    public SimpleProfileSpinnerAdapter(Context context, List<Profile> profiles) {
        super(context, android.R.layout.simple_spinner_item, profiles);
    }

    public Profile getProfile(int position) {
        return getItem(position);
    }
}
