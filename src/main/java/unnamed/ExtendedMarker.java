package unnamed;

/**
 * Marker interface that adds no members to LoyaltyApi.
 */
public interface ExtendedMarker extends LoyaltyApi {}
