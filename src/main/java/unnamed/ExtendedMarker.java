package unnamed;

import org.androidannotations.rest.spring.api.RestClientErrorHandling;

/**
 * Marker interface that adds no members to RestClientErrorHandling.
 */
public interface ExtendedMarker extends RestClientErrorHandling {}
