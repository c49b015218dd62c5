package unnamed;

import com.fleeber.api.domain.profiles.UserMusicianProfileData;

import java.util.Collections;
import java.util.HashMap;

import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * Client that reads musician profiles. On a RestClientException, the call passes the exception to
 * the error handler and returns null, or rethrows it when no handler is set.
 */
public final class MusicianProfileService implements CoverService {

    private RestTemplate client = new RestTemplate();
    /**
     * Ends with a slash, so endpoint paths are appended without one.
     */
    private String baseUrl = ServerUrls.of("https://api.service.example/rest/j/profiles/");

    private RestErrorHandler errorHandler;

    public MusicianProfileService() {
        // The default converters are removed so only those added by Strings.addConverters read and
        // write bodies.
        client.getMessageConverters().clear();
        Strings.addConverters(client.getMessageConverters());
    }

    @Override
    public void setRestErrorHandler(RestErrorHandler handler) {
        errorHandler = handler;
    }

    /**
     * The musician with this nickname, or with this id when the text is a number.
     */
    public UserMusicianProfileData getProfile(String profile) {
        try {
            HttpHeaders headers = new HttpHeaders();
            headers.setAccept(Collections.singletonList(MediaType.parseMediaType("application/vnd.example.media-v1+json;charset=utf-8")));

            HttpEntity<Void> entity = new HttpEntity<>(null, headers);
            HashMap<String, Object> uriVars = new HashMap<>();
            uriVars.put("profile", profile);
            return client.exchange(baseUrl + "musician/{profile}", HttpMethod.GET, entity, UserMusicianProfileData.class, uriVars).getBody();
        } catch (RestClientException e) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(e);
                return null;
            }
            throw e;
        }
    }

    /**
     * Exposes the client so callers can set its timeouts and interceptors.
     */
    @Override
    public RestTemplate getClient() {
        return client;
    }
}
