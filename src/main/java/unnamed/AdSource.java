package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import network.amy.rest.ads.data.MapAdJson;

import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * Client for the ads shown in the feed. On a RestClientException, the call passes the exception
 * to the error handler and returns null, or rethrows it when no handler is set.
 */
public final class AdSource implements RestClientErrorHandling {

    private RestTemplate client = new RestTemplate();
    /**
     * Ends with a slash, so endpoint paths are appended without one.
     */
    private String baseUrl = ServerUrls.of("https://api.service.example/rest/j/ads/");

    private RestErrorHandler errorHandler;

    /**
     * Headers set by the caller, sent with every request; the feed sets "profileTypeId" here.
     */
    private final Map<String, String> headers = new HashMap<>();

    public AdSource() {
        // The default converters are removed so only those added by Strings.addConverters read and
        // write bodies.
        client.getMessageConverters().clear();
        Strings.addConverters(client.getMessageConverters());
    }

    @Override
    public void setRestErrorHandler(RestErrorHandler handler) {
        errorHandler = handler;
    }

    public RestTemplate getClient() {
        return client;
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    /**
     * The ads for the place, nearest first, for the profile type in the "profileTypeId" header.
     */
    public List<MapAdJson> getMapAds(double lat, double lng) {
        try {
            HttpHeaders requestHeaders = new HttpHeaders();
            requestHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/vnd.example.media-v1+json;charset=utf-8")));
            for (Map.Entry<String, String> header : headers.entrySet()) {
                requestHeaders.set(header.getKey(), header.getValue());
            }

            HttpEntity<Void> entity = new HttpEntity<>(null, requestHeaders);
            HashMap<String, Object> uriVars = new HashMap<>();
            uriVars.put("lat", lat);
            uriVars.put("lng", lng);
            MapAdJson[] ads = client.exchange(baseUrl + "map?lat={lat}&lng={lng}", HttpMethod.GET, entity, MapAdJson[].class, uriVars).getBody();
            return ads != null ? new ArrayList<>(Arrays.asList(ads)) : null;
        } catch (RestClientException e) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(e);
                return null;
            }
            throw e;
        }
    }
}
