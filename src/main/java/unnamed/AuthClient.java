/*
 * Sends an AuthRequestObject as the body of a POST to the "oauth/token" path under baseUrl and
 * returns the response body as a String. The request goes through a RestTemplate whose converter
 * list the constructor rebuilds. A RestErrorHandler, installed through setRestErrorHandler
 * (NetworkErrorHandler.handleNetworkError does this), decides whether a RestClientException
 * reaches the caller, and it affects only calls made after it is set.
 */
package unnamed;

import network.amy.rest.login.data.AuthRequestObject;

import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public final class AuthClient implements RestClientErrorHandling {

    private RestErrorHandler errorHandler;

    /**
     * Created once in the constructor and handed out by getClient, so timeouts or interceptors set
     * on it there apply to later requestToken calls.
     */
    private RestTemplate restClient = null;

    private String baseUrl = ServerUrls.of("https://auth.service.example/");

    public AuthClient () {
        restClient = new RestTemplate();
        // The list is cleared first, so only these three converters come before whatever
        // Strings.addConverters adds, in this order.
        restClient.getMessageConverters().clear();
        restClient.getMessageConverters().add(new ByteArrayHttpMessageConverter());
        restClient.getMessageConverters().add(new FormHttpMessageConverter());
        restClient.getMessageConverters().add(new StringHttpMessageConverter());
        Strings.addConverters(restClient.getMessageConverters());
    }

    @Override
    public void setRestErrorHandler(RestErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    /**
     * Returns null when an error handler is set and has taken the RestClientException. Without a handler
     * the exception propagates. Other exceptions always propagate.
     */
    public String requestToken(AuthRequestObject authRequest) {
        try {
            // Null headers leave the Content-Type to whichever converter from the constructor's
            // list writes the request object.
            HttpEntity<AuthRequestObject> body =
                    new HttpEntity<>(authRequest, null);
            // baseUrl is joined to the path with no separator, so it must end with "/" for the URL
            // to come out as ".../oauth/token".
            return restClient.exchange(baseUrl + "oauth/token", HttpMethod.POST,
                    body, String.class).getBody();
        } catch (RestClientException e) {
            if (errorHandler == null) {
                throw e;
            }
            errorHandler.onRestClientExceptionThrown(e);
        }
        return null;
    }

    /**
     * Returns the live instance, not a copy, which is what lets helpers such as
     * NetworkErrorHandler.applyDefaultTimeouts configure it.
     */
    public RestTemplate getClient() {
        return restClient;
    }

}
