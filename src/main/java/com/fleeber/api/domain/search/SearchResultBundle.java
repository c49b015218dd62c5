/*
 * Holds the results of one search with the place and music terms, the proximity and an original
 * size. Each field but expandedSearch has a setter, so the list and the query terms can be
 * replaced after the bundle is received.
 */
package com.fleeber.api.domain.search;

import java.io.Serializable;
import java.util.List;

/**
 * The results of one search with the query that produced them.
 */
public class SearchResultBundle implements Serializable {
    private List<ResultObject> results;
    /**
     * Stored apart from the list: setResults leaves it as it was, so after a new list is set it
     * can differ from results.size().
     */
    private int originalSize;
    private String queryPlace;
    private String queryMusic;
    private int proximity;
    // True when the search was widened to find results.
    private boolean expandedSearch;

    public List<ResultObject> getResults() {
        return results;
    }

    public void setResults(List<ResultObject> results) {
        this.results = results;
    }

    public int getOriginalSize() {
        return originalSize;
    }

    public void setOriginalSize(int originalSize) {
        this.originalSize = originalSize;
    }

    public String getQueryPlace() {
        return queryPlace;
    }

    public void setQueryPlace(String queryPlace) {
        this.queryPlace = queryPlace;
    }

    public String getQueryMusic() {
        return queryMusic;
    }

    public void setQueryMusic(String queryMusic) {
        this.queryMusic = queryMusic;
    }

    public int getProximity() {
        return proximity;
    }

    public void setProximity(int proximity) {
        this.proximity = proximity;
    }

    public boolean isExpandedSearch() {
        return expandedSearch;
    }
}
