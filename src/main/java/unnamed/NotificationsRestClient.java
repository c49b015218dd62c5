package unnamed;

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
 * Client for the current profile's notifications. On a RestClientException, the call passes the
 * exception to the error handler and returns null, or rethrows it when no handler is set.
 */
public final class NotificationsRestClient implements ExtendedMarker {

    private RestTemplate restTemplate = new RestTemplate();
    /**
     * Ends with a slash, so endpoint paths are appended without one.
     */
    private String baseUrl = ServerUrls.of("https://api.service.example/rest/j/notifications/");

    private RestErrorHandler errorHandler;

    public NotificationsRestClient() {
        // The default converters are removed so only those added by Strings.addConverters read and
        // write bodies.
        restTemplate.getMessageConverters().clear();
        Strings.addConverters(restTemplate.getMessageConverters());
    }

    @Override
    public void setRestErrorHandler(RestErrorHandler handler) {
        errorHandler = handler;
    }

    /**
     * Marks one notification read. True when the notification was found and is now read.
     */
    public Boolean markAsRead(Long notificationId) {
        try {
            HttpHeaders headers = new HttpHeaders();
            headers.setAccept(Collections.singletonList(MediaType.parseMediaType("application/vnd.example.media-v1+json;charset=utf-8")));

            HttpEntity<Void> entity = new HttpEntity<>(null, headers);
            HashMap<String, Object> uriVars = new HashMap<>();
            uriVars.put("notificationId", notificationId);
            return restTemplate.exchange(baseUrl + "{notificationId}/read", HttpMethod.POST, entity, Boolean.class, uriVars).getBody();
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
    public RestTemplate getRestTemplate() {
        return restTemplate;
    }
}
