/*
 * Opens the applicant's profile when a row is tapped, passing the profile's type id and id to
 * ProfileRelationManager along with two null arguments.
 */
package network.amy.adapters;

import android.view.View;

import com.fleeber.api.domain.profiles.band.BandApplicationData;

import network.amy.profiles.ProfileRelationManager;

class BandApplicationClickListener implements View.OnClickListener {
    final ProfileListBase owner;
    final BandApplicationData application;

    BandApplicationClickListener(ProfileListBase owner, BandApplicationData application) {
        this.owner = owner;
        this.application = application;
    }

    @Override
    public void onClick(View view) {
        // Both values are read from application.getProfile() at click time, so a null profile
        // fails only when the row is tapped.
        ProfileRelationManager.openProfile(
                owner.context,
                application.getProfile().getProfileTypeId(),
                application.getProfile().getId(),
                null,
                null);
    }
}
