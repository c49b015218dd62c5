package unnamed;

import com.fleeber.api.domain.profiles.band.BandApplicationData;
import com.fleeber.api.domain.profiles.band.OpenPositionBasicData;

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
 * Client for the open positions of bands, the applications to them and the invites to join a
 * band. On a RestClientException, each call passes the exception to the error handler and returns
 * null, or rethrows it when no handler is set.
 */
public final class PositionRepository implements RestClientErrorHandling {

    private RestTemplate client = new RestTemplate();
    /**
     * Ends with a slash, so endpoint paths are appended without one.
     */
    private String baseUrl = ServerUrls.of("https://api.service.example/rest/j/positions/");

    private RestErrorHandler errorHandler;

    public PositionRepository() {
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
     * Calls one POST action on an id and returns the server's Boolean.
     */
    private Boolean post(String path, String name, Long id) {
        try {
            HashMap<String, Object> uriVars = new HashMap<>();
            uriVars.put(name, id);
            return client.exchange(baseUrl + path, HttpMethod.POST, acceptJson(), Boolean.class, uriVars).getBody();
        } catch (RestClientException e) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(e);
                return null;
            }
            throw e;
        }
    }

    /**
     * The band's open positions.
     */
    public List<OpenPositionBasicData> getOpenPositions(Long bandId) {
        try {
            HashMap<String, Object> uriVars = new HashMap<>();
            uriVars.put("bandId", bandId);
            OpenPositionBasicData[] positions = client.exchange(baseUrl + "band/{bandId}", HttpMethod.GET, acceptJson(), OpenPositionBasicData[].class, uriVars).getBody();
            return positions != null ? new ArrayList<>(Arrays.asList(positions)) : null;
        } catch (RestClientException e) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(e);
                return null;
            }
            throw e;
        }
    }

    /**
     * The applications to the position, which only the band's owner may see.
     */
    public List<BandApplicationData> getApplications(Long positionId) {
        try {
            HashMap<String, Object> uriVars = new HashMap<>();
            uriVars.put("positionId", positionId);
            BandApplicationData[] applications = client.exchange(baseUrl + "{positionId}/applications", HttpMethod.GET, acceptJson(), BandApplicationData[].class, uriVars).getBody();
            return applications == null ? null : new ArrayList<>(Arrays.asList(applications));
        } catch (RestClientException e) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(e);
                return null;
            }
            throw e;
        }
    }

    public Boolean removePosition(Long positionId) {
        return post("{positionId}/remove", "positionId", positionId);
    }

    public Boolean acceptApplication(Long applicationId) {
        return post("applications/{applicationId}/accept", "applicationId", applicationId);
    }

    public Boolean declineApplication(Long applicationId) {
        return post("applications/{applicationId}/decline", "applicationId", applicationId);
    }

    /**
     * Accepts or refuses the invite to join a band that a notification carried (its item id).
     */
    public Boolean answerBandInvite(Long inviteId, boolean accepted) {
        try {
            HashMap<String, Object> uriVars = new HashMap<>();
            uriVars.put("inviteId", inviteId);
            uriVars.put("accepted", accepted);
            return client.exchange(baseUrl + "invites/{inviteId}?accepted={accepted}", HttpMethod.POST, acceptJson(), Boolean.class, uriVars).getBody();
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
