package unnamed;

import com.fleeber.api.domain.notes.ProfileNote;
import com.fleeber.api.domain.notes.PublicationNote;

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
 * Client the notes sync uses: it sets the current profile's notes on profiles and publications,
 * and reads back every note the profile has given. On a RestClientException, each call passes
 * the exception to the error handler and returns null, or rethrows it when no handler is set.
 */
public final class NotesApiStore implements RestClientErrorHandling {

    private RestTemplate client = new RestTemplate();
    /**
     * Ends with a slash, so endpoint paths are appended without one.
     */
    private String baseUrl = ServerUrls.of("https://api.service.example/rest/j/notes/");

    private RestErrorHandler errorHandler;

    public NotesApiStore() {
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
     * Sets (hasNote true) or clears the note on a profile. True when stored.
     */
    public Boolean setProfileNote(Long profileId, boolean hasNote) {
        try {
            HashMap<String, Object> uriVars = new HashMap<>();
            uriVars.put("profileId", profileId);
            uriVars.put("hasNote", hasNote);
            return client.exchange(baseUrl + "profiles/{profileId}?hasNote={hasNote}", HttpMethod.POST, acceptJson(), Boolean.class, uriVars).getBody();
        } catch (RestClientException e) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(e);
                return null;
            }
            throw e;
        }
    }

    /**
     * Sets (hasNote true) or clears the note on a publication. True when stored.
     */
    public Boolean setPublicationNote(Long publicationId, boolean hasNote) {
        try {
            HashMap<String, Object> uriVars = new HashMap<>();
            uriVars.put("publicationId", publicationId);
            uriVars.put("hasNote", hasNote);
            return client.exchange(baseUrl + "publications/{publicationId}?hasNote={hasNote}", HttpMethod.POST, acceptJson(), Boolean.class, uriVars).getBody();
        } catch (RestClientException e) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(e);
                return null;
            }
            throw e;
        }
    }

    public List<ProfileNote> getProfileNotes() {
        try {
            ProfileNote[] notes = client.exchange(baseUrl + "profiles", HttpMethod.GET, acceptJson(), ProfileNote[].class).getBody();
            return notes != null ? new ArrayList<>(Arrays.asList(notes)) : null;
        } catch (RestClientException e) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(e);
                return null;
            }
            throw e;
        }
    }

    public List<PublicationNote> getPublicationNotes() {
        try {
            PublicationNote[] notes = client.exchange(baseUrl + "publications", HttpMethod.GET, acceptJson(), PublicationNote[].class).getBody();
            return notes != null ? new ArrayList<>(Arrays.asList(notes)) : null;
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
    public RestTemplate getClient() {
        return client;
    }
}
