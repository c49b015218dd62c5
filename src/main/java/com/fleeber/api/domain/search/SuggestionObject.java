package com.fleeber.api.domain.search;

import java.io.Serializable;

/**
 * A search suggestion: a text that a search can run with.
 */
public class SuggestionObject implements Serializable {
    private String text;

    public String getText() {
        return text;
    }
}
