package com.fleeber.api.domain.feed;

import com.fleeber.api.domain.TalentJson;

/**
 * Extra information of a feed item announcing an open band position.
 */
public class OpportunityData {
    private TalentJson talent;

    public TalentJson getTalent() {
        return talent;
    }
}
