package com.fleeber.api.domain.profiles;

import com.fleeber.api.domain.media.MediaData;

import java.io.Serializable;
import java.util.List;

/**
 * A provider's profile (studio, shop and the like) as the provider profile screen shows it.
 */
public class CommonProviderProfileData implements Serializable {
    private MediaData coverMedia;
    private List<MediaData> mediaStageData;

    public MediaData getCoverMedia() {
        return coverMedia;
    }

    public List<MediaData> getMediaStageData() {
        return mediaStageData;
    }
}
