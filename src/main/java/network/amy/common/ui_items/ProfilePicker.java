package network.amy.common.ui_items;

import androidx.fragment.app.Fragment;

import com.fleeber.api.domain.Profile;

/**
 * Holds the profile picked from a spinner of the user's profiles; ProfileSpinnerListener sets it.
 */
public class ProfilePicker extends Fragment {

    Profile selectedProfile;
}
