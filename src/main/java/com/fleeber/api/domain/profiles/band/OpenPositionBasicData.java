package com.fleeber.api.domain.profiles.band;

/**
 * An open position of a band, listed by the talent it asks for.
 */
public class OpenPositionBasicData {
    private Long positionId;
    private String talentName;

    public Long getPositionId() {
        return positionId;
    }

    public String getTalentName() {
        return talentName;
    }
}
