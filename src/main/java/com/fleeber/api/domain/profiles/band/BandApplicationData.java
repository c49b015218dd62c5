package com.fleeber.api.domain.profiles.band;

import com.fleeber.api.domain.Profile;

/**
 * A profile's application to a band.
 */
public class BandApplicationData {
    // The applicant.
    private Profile profile;

    public Profile getProfile() {
        return profile;
    }
}
