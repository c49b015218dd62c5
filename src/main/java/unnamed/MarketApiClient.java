/*
 * Sends GET requests through one RestTemplate to paths appended to baseUrl and returns the decoded
 * bodies. These are an instrument list, a currency or a country for a coordinate pair, and a map
 * from the locationFromIP path. Every call shares the same catch block, so the handler given to
 * setRestErrorHandler decides between a null result and a thrown exception. The constructor fixes
 * the converter list once.
 */
package unnamed;

import com.fleeber.api.domain.InstrumentJson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;

import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.ResourceHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * Client for the open REST endpoints under baseUrl. On a RestClientException, each call passes the
 * exception to the error handler and returns null, or rethrows it when no handler is set.
 */
public final class MarketApiClient implements RestClientErrorHandling {

    private RestTemplate client = new RestTemplate();
    private String baseUrl = ServerUrls.of("https://api.service.example/rest/open/");

    private RestErrorHandler errorHandler;

    public MarketApiClient() {
        // The default converters are removed. Responses are then decoded only by the byte, string
        // and resource converters added below, plus whatever Strings.addConverters registers.
        client.getMessageConverters().clear();
        // RestTemplate uses the first converter in list order that can read the target type. Byte,
        // string and resource converters therefore take precedence over those added by
        // Strings.addConverters.
        client.getMessageConverters().add(new ByteArrayHttpMessageConverter());
        client.getMessageConverters().add(new StringHttpMessageConverter());
        client.getMessageConverters().add(new ResourceHttpMessageConverter());
        Strings.addConverters(client.getMessageConverters());
    }

    @Override
    public void setRestErrorHandler(RestErrorHandler handler) {
        errorHandler = handler;
    }

    public ArrayList<InstrumentJson> getInstruments() {
        try {
            HttpHeaders headers = new HttpHeaders();
            // The body is decoded only if some registered converter accepts this vendor JSON type;
            // otherwise exchange fails with a RestClientException.
            headers.setAccept(Collections.singletonList(MediaType.parseMediaType("application/vnd.vendor.media-v1+json;charset=utf-8")));

            HttpEntity<Void> entity = new HttpEntity<>(null, headers);
            // The decoded array is wrapped and copied, so three returned objects become a
            // modifiable ArrayList of size 3.
            return new ArrayList<>(Arrays.asList(client.exchange(baseUrl + "instruments", HttpMethod.GET, entity, InstrumentJson[].class
            ).getBody()));
        } catch (RestClientException e) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(e);
                return null;
            }
            throw e;
        }
    }

    public Currency getCurrencyForGeolocation(double latitude, double longitude) {
        try {
            HttpHeaders headers = new HttpHeaders();
            headers.setAccept(Collections.singletonList(MediaType.parseMediaType("application/vnd.vendor.media-v1+json;charset=utf-8")));

            HttpEntity<Void> entity = new HttpEntity<>(null, headers);
            HashMap<String, Object> uriVars = new HashMap<>();
            uriVars.put("lng", longitude);
            // The {lat} and {lng} placeholders are filled by name, so insertion order does not
            // matter; lat 48.2 and lng 16.4 expand to ?lat=48.2&lng=16.4.
            uriVars.put("lat", latitude);
            return client.exchange(baseUrl + "currencyForGeolocation?lat={lat}&lng={lng}", HttpMethod.GET, entity, Currency.class, uriVars).getBody();
        } catch (RestClientException e) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(e);
                return null;
            }
            throw e;
        }
    }

    public HashMap getLocationFromIp() {
        try {
            // Unlike the other calls, no explicit Accept header is set here. The HashMap is filled
            // by whichever registered converter can read it.
            return client.exchange(baseUrl + "locationFromIP", HttpMethod.GET, null, HashMap.class).getBody();
        } catch (RestClientException e) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(e);
                return null;
            }
            throw e;
        }
    }

    public String getCountryForGeolocation(double latitude, double longitude) {
        try {
            HttpHeaders headers = new HttpHeaders();
            headers.setAccept(Collections.singletonList(MediaType.parseMediaType("application/vnd.vendor.media-v1+json;charset=utf-8")));

            HttpEntity<Void> entity = new HttpEntity<>(null, headers);
            HashMap<String, Object> uriVars = new HashMap<>();
            uriVars.put("lng", longitude);
            uriVars.put("lat", latitude);
            // Read as String.class, so the string converter returns the raw body text.
            return client.exchange(baseUrl + "countryForGeolocation?lat={lat}&lng={lng}", HttpMethod.GET, entity, String.class, uriVars).getBody();
        } catch (RestClientException e) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(e);
                return null;
            }
            throw e;
        }
    }

    /**
     * Returns the live template itself, so changes made through it apply to every later call.
     */
    public RestTemplate getClient() {
        return client;
    }
}
