package com.fleeber.api.domain.feed;

import com.fleeber.api.domain.TalentJson;

import java.util.List;

/**
 * Extra information of a feed item announcing a new musician.
 */
public class NewMusicianData {
    private List<TalentJson> talents;
    private List<String> styles;

    public List<TalentJson> getTalents() {
        return talents;
    }

    public List<String> getStyles() {
        return styles;
    }
}
