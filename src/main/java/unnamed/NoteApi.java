package unnamed;

import java.util.Collections;
import java.util.HashMap;

import network.amy.rest.common.data.ApiResponseWithException;

import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * Client that gives or takes back the current profile's note on a publication. On a
 * RestClientException, the call passes the exception to the error handler and returns null, or
 * rethrows it when no handler is set.
 */
public final class NoteApi implements RestClientErrorHandling {

    private RestTemplate client = new RestTemplate();
    /**
     * Ends with a slash, so endpoint paths are appended without one.
     */
    private String baseUrl = ServerUrls.of("https://api.service.example/rest/j/notes/");

    private RestErrorHandler errorHandler;

    public NoteApi() {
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
     * Toggles the note. The answer's response is the note's new state, or false with a message
     * when the server refused.
     */
    public ApiResponseWithException toggleNote(Long publicationId) {
        try {
            HttpHeaders headers = new HttpHeaders();
            headers.setAccept(Collections.singletonList(MediaType.parseMediaType("application/vnd.example.media-v1+json;charset=utf-8")));

            HttpEntity<Void> entity = new HttpEntity<>(null, headers);
            HashMap<String, Object> uriVars = new HashMap<>();
            uriVars.put("publicationId", publicationId);
            return client.exchange(baseUrl + "publications/{publicationId}/toggle", HttpMethod.POST, entity, ApiResponseWithException.class, uriVars).getBody();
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
