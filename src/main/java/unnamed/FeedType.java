package unnamed;

/**
 * Which publications the feed shows, in the order of the feed's spinner.
 */
public enum FeedType {
    RELATED_TO_ME,
    NEARBY,
    WORLDWIDE
}
