package com.fleeber.api.domain.enumx;

import java.util.Locale;

/**
 * Type of a profile. Intents, the local tables and the server carry the id; several screens pick
 * layouts by ordinal (0 and 1 the user screen, 19 the band screen, any other a provider), so the
 * order matters as much as the ids. Band artists have id 10 but come last.
 */
public enum ProfileTypeBase {
    USER_MUSICIAN(0),
    // A user who is not a musician; shown on the user screen too.
    EXPLORER(1),
    STUDIO(2),
    CUSTOM_SHOP(3),
    MUSIC_STORE(4),
    MUSIC_SCHOOL(5),
    VENUE(6),
    REHEARSAL_ROOM(7),
    RECORD_LABEL(8),
    PRODUCER(9),
    EVENT_ORGANIZER(11),
    BOOKING_AGENCY(12),
    INSTRUMENT_REPAIR(13),
    EQUIPMENT_RENTAL(14),
    SOUND_ENGINEERING(15),
    MUSIC_TEACHER(16),
    MEDIA(17),
    PHOTOGRAPHY(18),
    OTHER_PROVIDER(19),
    BAND_ARTIST(10);

    private static final String IMAGES = "https://static.example/images/";

    private final int id;

    ProfileTypeBase(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * The type with this id, or null when none has it.
     */
    public static ProfileTypeBase findById(int id) {
        for (ProfileTypeBase type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }

    // Both user types, which open the user screen.
    public boolean isUserMusician() {
        return this == USER_MUSICIAN || this == EXPLORER;
    }

    public boolean isBand() {
        return this == BAND_ARTIST;
    }

    public boolean isProvider() {
        return !isUserMusician() && !isBand();
    }

    // URL of the type's icon, e.g. for a group chat's notification picture.
    public String getIcon() {
        return IMAGES + "profile_types/" + name().toLowerCase(Locale.ROOT) + ".png";
    }

    // URL of the header picture shown while a profile of this type has no media.
    public String getEmptyMediaStageUrl() {
        return IMAGES + "empty_media_stage/" + name().toLowerCase(Locale.ROOT) + ".jpg";
    }
}
