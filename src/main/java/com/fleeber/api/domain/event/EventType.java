package com.fleeber.api.domain.event;

/**
 * Kind of an event. The feed labels events by ordinal: 1 rehearsal, 2 gig, 3 jam and anything
 * else generic.
 */
public enum EventType {
    GENERIC(0),
    REHEARSAL(1),
    GIG(2),
    JAM(3);

    private final int id;

    EventType(int id) {
        this.id = id;
    }

    /**
     * The type with this id, or null when none has it.
     */
    public static EventType findById(int id) {
        for (EventType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }
}
