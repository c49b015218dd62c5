package unnamed;

import com.fleeber.api.domain.media.MediaData;
import com.fleeber.api.domain.profiles.CommonProviderProfileData;
import com.fleeber.api.domain.profiles.band.BandProfileData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * Client that reads band profiles and the media of any profile. On a RestClientException, each
 * call passes the exception to the error handler and returns null, or rethrows it when no handler
 * is set.
 */
public final class ProfileRepositoryImpl implements CoverService {

    private RestTemplate client = new RestTemplate();
    /**
     * Ends with a slash, so endpoint paths are appended without one.
     */
    private String baseUrl = ServerUrls.of("https://api.service.example/rest/j/profiles/");

    private RestErrorHandler errorHandler;

    public ProfileRepositoryImpl() {
        // The default converters are removed so only those added by Strings.addConverters read and
        // write bodies.
        client.getMessageConverters().clear();
        Strings.addConverters(client.getMessageConverters());
    }

    @Override
    public void setRestErrorHandler(RestErrorHandler handler) {
        errorHandler = handler;
    }

    private HttpEntity<Void> acceptJson() {
        HttpHeaders headers = new HttpHeaders();
        headers.setAccept(Collections.singletonList(MediaType.parseMediaType("application/vnd.example.media-v1+json;charset=utf-8")));
        return new HttpEntity<>(null, headers);
    }

    /**
     * The band with this nickname, or with this id when the text is a number.
     */
    public BandProfileData getBandProfile(String profile) {
        try {
            HashMap<String, Object> uriVars = new HashMap<>();
            uriVars.put("profile", profile);
            return client.exchange(baseUrl + "band/{profile}", HttpMethod.GET, acceptJson(), BandProfileData.class, uriVars).getBody();
        } catch (RestClientException e) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(e);
                return null;
            }
            throw e;
        }
    }

    /**
     * The provider with this nickname, or with this id when the text is a number.
     */
    public CommonProviderProfileData getProviderProfile(String profile) {
        try {
            HashMap<String, Object> uriVars = new HashMap<>();
            uriVars.put("profile", profile);
            return client.exchange(baseUrl + "provider/{profile}", HttpMethod.GET, acceptJson(), CommonProviderProfileData.class, uriVars).getBody();
        } catch (RestClientException e) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(e);
                return null;
            }
            throw e;
        }
    }

    /**
     * The media the profile has published.
     */
    public List<MediaData> getMedia(Long profileId) {
        try {
            HashMap<String, Object> uriVars = new HashMap<>();
            uriVars.put("profileId", profileId);
            MediaData[] media = client.exchange(baseUrl + "{profileId}/media", HttpMethod.GET, acceptJson(), MediaData[].class, uriVars).getBody();
            return media != null ? new ArrayList<>(Arrays.asList(media)) : null;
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
