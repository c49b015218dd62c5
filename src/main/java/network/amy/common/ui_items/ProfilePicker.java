package network.amy.common.ui_items;

import androidx.fragment.app.Fragment;

import com.fleeber.api.domain.Profile;

/**
 * Lets the user pick one of their profiles from a spinner; ProfileSpinnerListener keeps the pick.
 */
public class ProfilePicker extends Fragment {

    Profile selectedProfile;
}
