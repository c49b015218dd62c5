/*
 * Calls the push REST endpoints to register or inactivate a device token, using GET requests
 * through one RestTemplate whose converters are replaced when it is built. Each method puts the
 * token into a query-string placeholder and reads a Boolean body. On a RestClientException it
 * rethrows when no error handler is set. Otherwise it reports the exception to the handler and
 * returns null.
 */
package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public final class PushDeviceRepository implements RestClientErrorHandling {

    private RestErrorHandler listener;
    private RestTemplate client = new RestTemplate();
    private String baseUrl = ServerUrls.of("https://api.service.example/rest/j/push/");

    public PushDeviceRepository() {
        // The default converters are removed so only those added by Strings.addConverters read and
        // write bodies.
        client.getMessageConverters().clear();
        Strings.addConverters(client.getMessageConverters());
    }

    @Override
    public void setRestErrorHandler(RestErrorHandler listener) {
        // A null handler makes both request methods rethrow again.
        this.listener = listener;
    }

    public RestTemplate getClient() {
        return this.client;
    }

    public Boolean inactivateDevice(String deviceToken) {
        try {
            HttpHeaders headers = new HttpHeaders();
            headers.setAccept(Collections.singletonList(MediaType.parseMediaType("application/vnd.example.media-v1+json;charset=utf-8")));

            // Only the Accept header is sent; there is no body.
            HttpEntity<Object> entity = new HttpEntity<Object>(null, headers);

            Map<String, Object> uriVariables = new HashMap<String, Object>();
            // The token fills the {deviceToken} query placeholder by name during URI expansion.
            uriVariables.put("deviceToken", deviceToken);
            return client.exchange(baseUrl + "inactivateDevice?deviceToken={deviceToken}", HttpMethod.GET, entity, Boolean.class, uriVariables).getBody();
        } catch (RestClientException ex) {
            // Without a handler the exception propagates. With one, it is reported and the method
            // returns null below.
            if (this.listener == null) {
                throw ex;
            }
            this.listener.onRestClientExceptionThrown(ex);
        } 
        // Null means either that the handler was notified or that the server sent no body.
        return null;
    }

    public Boolean registerDevice(String deviceToken) {
        try {
            // A null entity sends neither a body nor the Accept header set in inactivateDevice.
            HttpEntity<Object> entity = null;
            Map<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("deviceToken", deviceToken);
            // Unlike inactivateDevice, this path carries a v1/ prefix.
            return client.exchange(baseUrl + "v1/registerDevice?deviceToken={deviceToken}", HttpMethod.GET, entity, Boolean.class, uriVariables).getBody();
        } catch (RestClientException ex) {
            if (this.listener == null) {
                throw ex;
            }
            this.listener.onRestClientExceptionThrown(ex);
        } 
        return null;
    }

}
