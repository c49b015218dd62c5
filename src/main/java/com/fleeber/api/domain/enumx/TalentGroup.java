package com.fleeber.api.domain.enumx;

/**
 * Group of instruments or skills a talent belongs to; it picks the talent's icon.
 */
public enum TalentGroup {
    VOCALS,
    STRINGS,
    KEYBOARDS,
    PERCUSSION,
    WIND,
    ELECTRONIC,
    PRODUCTION,
    OTHER
}
