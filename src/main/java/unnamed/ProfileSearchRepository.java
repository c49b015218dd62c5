package unnamed;

import com.fleeber.api.domain.Profile;
import com.fleeber.api.domain.search.SearchResultBundle;
import com.fleeber.api.domain.search.SuggestionObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * Client that finds profiles by name or nickname, for mentions. On a RestClientException, the call
 * passes the exception to the error handler and returns null, or rethrows it when no handler is
 * set.
 */
public final class ProfileSearchRepository implements RestClientErrorHandling {

    private RestTemplate client = new RestTemplate();
    /**
     * Ends with a slash, so endpoint paths are appended without one.
     */
    private String baseUrl = ServerUrls.of("https://api.service.example/rest/j/profiles/");

    private RestErrorHandler errorHandler;

    public ProfileSearchRepository() {
        // The default converters are removed so only those added by Strings.addConverters read and
        // write bodies.
        client.getMessageConverters().clear();
        Strings.addConverters(client.getMessageConverters());
    }

    public RestTemplate getClient() {
        return client;
    }

    @Override
    public void setRestErrorHandler(RestErrorHandler handler) {
        errorHandler = handler;
    }

    /**
     * The profiles whose name or nickname contains the text, ignoring case.
     */
    public List<Profile> findProfiles(String text) {
        try {
            HttpHeaders headers = new HttpHeaders();
            headers.setAccept(Collections.singletonList(MediaType.parseMediaType("application/vnd.example.media-v1+json;charset=utf-8")));

            HttpEntity<Void> entity = new HttpEntity<>(null, headers);
            HashMap<String, Object> uriVars = new HashMap<>();
            uriVars.put("query", text);
            Profile[] profiles = client.exchange(baseUrl + "search?query={query}", HttpMethod.GET, entity, Profile[].class, uriVars).getBody();
            return profiles != null ? new ArrayList<>(Arrays.asList(profiles)) : null;
        } catch (RestClientException e) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(e);
                return null;
            }
            throw e;
        }
    }

    /**
     * What the map shows for the text near the place, or near the position when no place is given.
     */
    public SearchResultBundle search(String query, String place, double lat, double lng) {
        try {
            HashMap<String, Object> uriVars = new HashMap<>();
            uriVars.put("query", query);
            uriVars.put("place", place);
            uriVars.put("lat", lat);
            uriVars.put("lng", lng);
            return client.exchange(baseUrl + "search/map?query={query}&place={place}&lat={lat}&lng={lng}", HttpMethod.GET,
                    new HttpEntity<Void>(null, new HttpHeaders()), SearchResultBundle.class, uriVars).getBody();
        } catch (RestClientException e) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(e);
                return null;
            }
            throw e;
        }
    }

    /**
     * The suggestions for a text that is being typed.
     */
    public List<SuggestionObject> getSuggestions(String query) {
        try {
            HashMap<String, Object> uriVars = new HashMap<>();
            uriVars.put("query", query);
            SuggestionObject[] suggestions = client.exchange(baseUrl + "search/suggestions?query={query}", HttpMethod.GET,
                    new HttpEntity<Void>(null, new HttpHeaders()), SuggestionObject[].class, uriVars).getBody();
            return suggestions != null ? new ArrayList<>(Arrays.asList(suggestions)) : null;
        } catch (RestClientException e) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(e);
                return null;
            }
            throw e;
        }
    }
}
