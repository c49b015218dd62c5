package com.fleeber.api.domain.enumx;

/**
 * Type of a push notification; the push carries its name. The order matters: notification ids,
 * categories, preference flags and the screen a tap opens are all picked by ordinal, and the
 * notification list sends the ordinal as notificationTypeId.
 */
public enum NotificationType {
    // 0: news from the app itself, possibly with a link to open.
    FLEEBER_COMMUNICATION,
    // 1 to 4: activity on a publication (odd) or a profile (even).
    PUBLICATION_COMMENT,
    PROFILE_FOLLOW,
    PUBLICATION_NOTE,
    PROFILE_NOTE,
    // 5: a private chat message.
    PRIVATE_CHAT,
    // 6: only marked read when tapped.
    OTHER_INFO,
    // 7: an invitation to join a band, answered from the notification list.
    BAND_INVITE,
    // 8: news of a band; a tap opens it.
    BAND_NEWS,
    // 9 and 10: an uploaded publication media finished processing.
    PUBLICATION_AUDIO_TRANSCODED,
    PUBLICATION_VIDEO_TRANSCODED,
    // 11: an open position of a band; a tap opens the band at that position.
    BAND_POSITION,
    // 12: like 8.
    BAND_UPDATE,
    // 13: no handling of its own; the notification list opens its deep link.
    DEEP_LINK,
    // 14 to 16: event positions and invitations.
    EVENT_POSITION_EDIT,
    EVENT_INVITE,
    EVENT_POSITION
}
