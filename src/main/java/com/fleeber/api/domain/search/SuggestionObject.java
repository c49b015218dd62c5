package com.fleeber.api.domain.search;

import java.io.Serializable;

/**
 * A search suggestion. No field of it is read in the app yet.
 */
public class SuggestionObject implements Serializable {
}
