package com.fleeber.api.domain.feed;

import com.fleeber.api.domain.Profile;

import java.util.List;

/**
 * Extra information of a feed item announcing an event.
 */
public class EventFeedData {
    private Long id;
    private int eventTypeId;
    private String name;
    // May hold fewer profiles than goingAmount counts.
    private List<Profile> going;
    private int goingAmount;

    public Long getId() {
        return id;
    }

    public int getEventTypeId() {
        return eventTypeId;
    }

    public String getName() {
        return name;
    }

    public List<Profile> getGoing() {
        return going;
    }

    public int getGoingAmount() {
        return goingAmount;
    }
}
