package com.fleeber.api.domain.search;

import com.fleeber.api.domain.InstrumentJson;
import com.fleeber.api.domain.Profile;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * One search result: a profile, product, event or opportunity.
 */
public class ResultObject implements Serializable {
    private Long resultId;
    // Id of the result's IndexType.
    private int searchResultTypeId;
    private String name;
    // The profile behind the result, or its owner for products and events.
    private Profile relatedProfile;
    private String extras;
    private List<InstrumentJson> talents;
    private String coverPicture;
    private String resultPicture;
    // Set for studios that can be booked.
    private String studioPackage;
    private String formattedPrice;
    // Start of an event.
    private Date start;
    private Double lat;
    private Double lng;
    private int followers;

    public Long getResultId() {
        return resultId;
    }

    public int getSearchResultTypeId() {
        return searchResultTypeId;
    }

    public String getName() {
        return name;
    }

    public Profile getRelatedProfile() {
        return relatedProfile;
    }

    public String getExtras() {
        return extras;
    }

    public List<InstrumentJson> getTalents() {
        return talents;
    }

    public String getCoverPicture() {
        return coverPicture;
    }

    public String getResultPicture() {
        return resultPicture;
    }

    public String getStudioPackage() {
        return studioPackage;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public Date getStart() {
        return start;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public int getFollowers() {
        return followers;
    }

    public void setFollowers(int followers) {
        this.followers = followers;
    }
}
