/*
 * Calls the server's authentication REST endpoints through one shared RestTemplate. The
 * constructor sets the base URL and a fixed list of message converters. Each request method
 * follows the same path: it builds an Accept header and a request entity, fills a map of URI
 * variables, calls exchange and returns the response body. Every method handles failure the same
 * way. If a RestErrorHandler was set earlier through setRestErrorHandler, the exception goes to
 * the handler and the method returns null; otherwise the exception is rethrown.
 */
package unnamed;

import com.fleeber.api.domain.VersionCheck;
import com.fleeber.api.domain.login.LoginReturnData;
import com.fleeber.api.domain.login.LoginType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public final class AuthenticationApi implements RestClientErrorHandling {

    /**
     * One template serves every request, and getClient hands out this same reference, so any
     * change made to it through that getter affects all later calls.
     */
    private RestTemplate client;
    /**
     * Each endpoint path, such as "login/{loginType}", is added by plain string concatenation, so
     * no separator is inserted between the base and the path.
     */
    private String baseUrl;
    /**
     * Null until setRestErrorHandler is called; the catch blocks check it on every failure.
     */
    private RestErrorHandler errorHandler;

    public AuthenticationApi () {
        client = new RestTemplate();
        baseUrl = ServerUrls.of("https://backend.example/rest/authentication/");
        // The converter list is replaced, not extended: it is cleared, three are added in order,
        // then Strings.addConverters is applied.
        client.getMessageConverters().clear();
        client.getMessageConverters().add(new ByteArrayHttpMessageConverter());
        client.getMessageConverters().add(new StringHttpMessageConverter());
        client.getMessageConverters().add(new FormHttpMessageConverter());
        Strings.addConverters(client.getMessageConverters());
    }

    /**
     * With a handler set, each method passes RestClientExceptions to it and returns null; without one, it
     * rethrows them.
     */
    public void setRestErrorHandler(RestErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    public Boolean changePassword(String hash, String changePasswordForm){
        try {

            // Populate the Media Type header
            HttpHeaders requestHeaders = new HttpHeaders();
            // These requests ask for the v1 vendor media type, while login asks for v4.
            requestHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/vnd.fleeber.media-v1+json;charset=utf-8")));

            // Assemble the HTTP request entity
            HttpEntity<String> requestEntity = new HttpEntity<>(changePasswordForm, requestHeaders);
            Map<String, Object> uriVariables = new HashMap<String, Object>();
            // The value replaces {hash} in the path template by name, and RestTemplate encodes it
            // as a path segment during expansion.
            uriVariables.put("hash", hash);

            // getBody can be null when the response has no body, so null can come back even when
            // no error handler is set.
            return client.exchange(baseUrl+"password/change/{hash}", HttpMethod.POST, requestEntity, Boolean.class, uriVariables).getBody();
        } catch (RestClientException exception) {
            if (this.errorHandler != null) {
                this.errorHandler.onRestClientExceptionThrown(exception);
                return null;
            }
            // RestClientException is unchecked, so callers see it without any throws clause.
            throw exception;
        }
    }

    public VersionCheck checkVersion(double lat, double lng){
        try {

            // Assemble the HTTP request entity
            HttpEntity<String> requestEntity = null;
            Map<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("lng", lng);
            // Variables are matched by name, not by insertion order; lat 52.5 and lng 13.4 give
            // "version?lat=52.5&lng=13.4".
            uriVariables.put("lat", lat);

            return client.exchange(baseUrl+"version?lat={lat}&lng={lng}", HttpMethod.GET, requestEntity, VersionCheck.class, uriVariables).getBody();
        } catch (RestClientException exception) {
            if (this.errorHandler != null) {
                this.errorHandler.onRestClientExceptionThrown(exception);
                return null;
            }
            throw exception;
        }
    }

    public Boolean confirmAccount(String hash, String email){
        try {

            // Populate the Media Type header
            HttpHeaders requestHeaders = new HttpHeaders();
            requestHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/vnd.fleeber.media-v1+json;charset=utf-8")));

            // Assemble the HTTP request entity
            HttpEntity<String> requestEntity = new HttpEntity<>(null, requestHeaders);
            Map<String, Object> uriVariables = new HashMap<String, Object>();
            uriVariables.put("hash", hash);
            // Both values become path segments, in the order of the template, not the order they
            // were put into the map.
            uriVariables.put("email", email);

            return client.exchange(baseUrl+"account/{hash}/{email}", HttpMethod.GET, requestEntity, Boolean.class, uriVariables).getBody();
        } catch (RestClientException exception) {
            if (this.errorHandler != null) {
                this.errorHandler.onRestClientExceptionThrown(exception);
                return null;
            }
            throw exception;
        }
    }

    public String forgotPassword(Long userId){
        try {

            // Populate the Media Type header
            HttpHeaders requestHeaders = new HttpHeaders();
            requestHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/vnd.fleeber.media-v1+json;charset=utf-8")));

            // Assemble the HTTP request entity
            HttpEntity<String> requestEntity = new HttpEntity<>(null, requestHeaders);
            Map<String, Object> uriVariables = new HashMap<String, Object>();
            // The Long is expanded through its string form, so userId 42 gives
            // "password/forgot/42".
            uriVariables.put("userId", userId);

            // A String response is read as the raw body text, with no JSON mapping.
            return client.exchange(baseUrl+"password/forgot/{userId}", HttpMethod.GET, requestEntity, String.class, uriVariables).getBody();
        } catch (RestClientException exception) {
            if (this.errorHandler != null) {
                this.errorHandler.onRestClientExceptionThrown(exception);
                return null;
            }
            throw exception;
        }
    }

    public RestTemplate getClient() {
        return client;
    }

    public LoginReturnData login(LoginType loginType, MultiValueMap<String, Object> formData){
        try {

            // Populate the Media Type header
            HttpHeaders requestHeaders = new HttpHeaders();
            requestHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/vnd.fleeber.media-v4+json;charset=utf-8")));

            // Assemble the HTTP request entity
            HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<>(formData, requestHeaders);
            Map<String, Object> uriVariables = new HashMap<String, Object>();
            // The login type fills {loginType} through its string form.
            uriVariables.put("loginType", loginType);

            return client.exchange(baseUrl+"login/{loginType}", HttpMethod.POST, requestEntity, LoginReturnData.class, uriVariables).getBody();
        } catch (RestClientException exception) {
            if (this.errorHandler != null) {
                this.errorHandler.onRestClientExceptionThrown(exception);
                return null;
            }
            throw exception;
        }
    }
}
