package unnamed;

import java.util.Collections;
import java.util.HashMap;

import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * Client that blocks and unblocks profiles for the current profile. On a RestClientException, the
 * call passes the exception to the error handler and returns null, or rethrows it when no handler
 * is set.
 */
public final class BlockService implements RestClientErrorHandling {

    private RestTemplate client = new RestTemplate();
    /**
     * Ends with a slash, so endpoint paths are appended without one.
     */
    private String baseUrl = ServerUrls.of("https://api.service.example/rest/j/profiles/");

    private RestErrorHandler errorHandler;

    public BlockService() {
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
     * Blocks the profile, or unblocks it when it is blocked already. Returns whether it is blocked
     * now.
     */
    public Boolean toggleBlock(Long targetProfileId) {
        try {
            HttpHeaders headers = new HttpHeaders();
            headers.setAccept(Collections.singletonList(MediaType.parseMediaType("application/vnd.example.media-v1+json;charset=utf-8")));

            HttpEntity<Void> entity = new HttpEntity<>(null, headers);
            HashMap<String, Object> uriVars = new HashMap<>();
            uriVars.put("targetProfileId", targetProfileId);
            return client.exchange(baseUrl + "toggleBlock?targetProfileId={targetProfileId}", HttpMethod.POST, entity, Boolean.class, uriVars).getBody();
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
