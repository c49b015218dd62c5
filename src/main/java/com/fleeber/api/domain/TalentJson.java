package com.fleeber.api.domain;

import com.fleeber.api.domain.enumx.TalentGroup;

/**
 * A talent shown in the feed, with the group that picks its icon.
 */
public class TalentJson {
    private String name;
    private TalentGroup instrumentType;

    public String getName() {
        return name;
    }

    public TalentGroup getInstrumentType() {
        return instrumentType;
    }
}
