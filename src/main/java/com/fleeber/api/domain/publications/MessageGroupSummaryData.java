package com.fleeber.api.domain.publications;

import java.io.Serializable;

/**
 * Summary of a wall publication in a profile's list. No field of it is read in the app yet.
 */
public class MessageGroupSummaryData implements Serializable {
}
