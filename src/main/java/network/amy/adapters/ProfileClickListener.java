/*
 * Forwards the tapped profile's id to the owner's profileListener. That field is read at click
 * time, so it must be set by then.
 */
package network.amy.adapters;

import android.view.View;

import com.fleeber.api.domain.Profile;

class ProfileClickListener implements View.OnClickListener {
    final ProfilesAdapter owner;
    final Profile profile;

    ProfileClickListener(ProfilesAdapter owner, Profile profile) {
        this.owner = owner;
        this.profile = profile;
    }

    @Override
    public void onClick(View view) {
        owner.profileListener.onProfileSelected(profile.getId());
    }
}
