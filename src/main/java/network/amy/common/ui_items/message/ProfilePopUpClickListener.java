/*
 * Passes a click on a popup row to the popup's onProfileSelected, reading the Profile that the row
 * carries as its view tag.
 */
package network.amy.common.ui_items.message;

import android.view.View;

import com.fleeber.api.domain.Profile;

class ProfilePopUpClickListener implements View.OnClickListener {
    final ProfilesPopUp popUp;

    ProfilePopUpClickListener(ProfilesPopUp popUp) {
        this.popUp = popUp;
    }

    @Override
    public void onClick(View view) {
        Profile profile = (Profile) view.getTag();
        popUp.onProfileSelected(profile);
    }
}
