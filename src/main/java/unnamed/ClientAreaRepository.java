/*
 * Calls the client REST endpoints through one RestTemplate whose converters are replaced when it
 * is built. getClientAreas fetches the area list with GET, and subscribe POSTs an empty form body
 * for a provider profile id. Both send an Accept header for the vendor v1 JSON media type. On a
 * RestClientException, each method rethrows it when no error handler is set. Otherwise it passes
 * the exception to the handler and returns null.
 */
package unnamed;

import com.fleeber.api.domain.provider.ClientArea;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public final class ClientAreaRepository implements RestClientErrorHandling {

    private RestErrorHandler listener;
    private RestTemplate client = new RestTemplate();
    /**
     * Endpoint names are appended straight onto this base, with no separator added.
     */
    private String baseUrl = ServerUrls.of("https://api.service.example/rest/j/client/");

    public ClientAreaRepository() {
        // The default converters are removed so only those added by Strings.addConverters handle
        // bodies.
        client.getMessageConverters().clear();
        Strings.addConverters(client.getMessageConverters());
    }

    @Override
    public void setRestErrorHandler(RestErrorHandler listener) {
        // Setting a null handler brings back the rethrow behaviour in both request methods.
        this.listener = listener;
    }

    public RestTemplate getClient() {
        return this.client;
    }

    public List<ClientArea> getClientAreas() {
        try {
            HttpHeaders headers = new HttpHeaders();
            headers.setAccept(Collections.singletonList(MediaType.parseMediaType("application/vnd.example.media-v1+json;charset=utf-8")));

            // No body is sent; the entity carries only the Accept header.
            HttpEntity<Object> entity = new HttpEntity<Object>(null, headers);

            // The array type keeps the element type at runtime, so items are decoded as
            // ClientArea.
            return new ArrayList<>(Arrays.asList(client.exchange(baseUrl + "areas", HttpMethod.GET, entity, ClientArea[].class).getBody()));
        } catch (RestClientException ex) {
            // Without a handler the exception goes to the caller. With one, it is reported and the
            // method falls through to return null.
            if (this.listener == null) {
                throw ex;
            }
            this.listener.onRestClientExceptionThrown(ex);
        } 
        // Reached only after the handler was notified, so null here always means the request
        // failed.
        return null;
    }

    public ClientArea subscribe(Long targetProviderProfileId) {
        try {
            HttpHeaders headers = new HttpHeaders();
            headers.setAccept(Collections.singletonList(MediaType.parseMediaType("application/vnd.example.media-v1+json;charset=utf-8")));

            // An empty form map is the body, so the POST carries nothing beyond the path variable.
            LinkedMultiValueMap<String, Object> body = new LinkedMultiValueMap<String, Object>();
            HttpEntity<Object> entity = new HttpEntity<Object>(body, headers);

            Map<String, Object> uriVariables = new HashMap<String, Object>();
            // The id is expanded into the {targetProviderProfileId} slot of the path template by
            // name.
            uriVariables.put("targetProviderProfileId", targetProviderProfileId);
            return client.exchange(baseUrl + "subscribe/{targetProviderProfileId}", HttpMethod.POST, entity, ClientArea.class, uriVariables).getBody();
        } catch (RestClientException ex) {
            if (this.listener == null) {
                throw ex;
            }
            // After reporting, control leaves the catch and the method returns null, not a
            // ClientArea.
            this.listener.onRestClientExceptionThrown(ex);
        } 
        return null;
    }

}
