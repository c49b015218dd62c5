package unnamed;

import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.springframework.web.client.RestTemplate;

/**
 * The profile screen's client for the profile shown on top: ProfileRepositoryImpl for bands and
 * providers, MusicianProfileService for musicians. The screen sets up either through this type.
 */
public interface CoverService extends RestClientErrorHandling {

    RestTemplate getClient();
}
