package com.fleeber.api.domain.search;

/**
 * Kind of a search result. Labels, icons and pins are picked by ordinal: 0 user, 1 provider,
 * 2 band, 3 product, 4 event, 5 opportunity.
 */
public enum IndexType {
    USER(0),
    PROVIDER(1),
    BAND(2),
    PRODUCT(3),
    EVENT(4),
    OPPORTUNITY(5);

    private final int id;

    IndexType(int id) {
        this.id = id;
    }

    /**
     * The type with this id, or null when none has it; such results get no map marker.
     */
    public static IndexType findById(int id) {
        for (IndexType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }
}
