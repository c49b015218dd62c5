package com.fleeber.api.domain.profiles.band;

import com.fleeber.api.domain.Profile;

/**
 * A profile's application to a band's open position.
 */
public class BandApplicationData {
    private Long applicationId;
    // The applicant.
    private Profile profile;

    public Long getApplicationId() {
        return applicationId;
    }

    public Profile getProfile() {
        return profile;
    }
}
