package com.fleeber.api.domain;

import com.fleeber.api.domain.enumx.TalentGroup;

import java.io.Serializable;

/**
 * One talent of a search result: the instrument, its group and whether the profile teaches it.
 */
public class InstrumentJson implements Serializable {
    private TalentGroup instrumentType;
    private String instrumentName;
    private boolean teacher;

    public TalentGroup getInstrumentType() {
        return instrumentType;
    }

    public String getInstrumentName() {
        return instrumentName;
    }

    public boolean isTeacher() {
        return teacher;
    }

    public void setInstrumentType(TalentGroup instrumentType) {
        this.instrumentType = instrumentType;
    }

    public void setInstrumentName(String instrumentName) {
        this.instrumentName = instrumentName;
    }
}
