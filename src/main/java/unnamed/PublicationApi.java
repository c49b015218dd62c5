package unnamed;

import com.fleeber.api.domain.SuggestedProfile;
import com.fleeber.api.domain.feed.EventFeedData;
import com.fleeber.api.domain.feed.FeedData;
import com.fleeber.api.domain.feed.NewMusicianData;
import com.fleeber.api.domain.feed.OpportunityData;
import com.fleeber.api.domain.publications.MessageGroupData;
import com.google.gson.Gson;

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
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

/**
 * Client for publications: posting (with or without a media file), reading a publication group,
 * deleting and reporting. On a RestClientException, each call passes the exception to the error
 * handler and returns null, or rethrows it when no handler is set.
 */
public final class PublicationApi implements RestClientErrorHandling {

    private RestTemplate client = new RestTemplate();
    /**
     * Ends with a slash, so endpoint paths are appended without one.
     */
    private String baseUrl = ServerUrls.of("https://api.service.example/rest/j/publications/");

    private RestErrorHandler errorHandler;

    /**
     * Headers set by the caller, sent with every request. The media service sets its own here,
     * because its long timeouts leave the client without the header interceptor.
     */
    private final Map<String, String> headers = new HashMap<>();

    public PublicationApi() {
        // Forms are written by the form converter: byte arrays and files go as multipart parts.
        client.getMessageConverters().clear();
        client.getMessageConverters().add(new ByteArrayHttpMessageConverter());
        client.getMessageConverters().add(new StringHttpMessageConverter());
        client.getMessageConverters().add(new FormHttpMessageConverter());
        Strings.addConverters(client.getMessageConverters());
    }

    @Override
    public void setRestErrorHandler(RestErrorHandler handler) {
        errorHandler = handler;
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    /**
     * The JSON Accept header plus the headers set by the caller.
     */
    private HttpHeaders requestHeaders() {
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setAccept(Collections.singletonList(MediaType.parseMediaType("application/vnd.example.media-v1+json;charset=utf-8")));
        for (Map.Entry<String, String> header : headers.entrySet()) {
            requestHeaders.set(header.getKey(), header.getValue());
        }
        return requestHeaders;
    }

    /**
     * Posts a publication. The form holds "message" (the publication as JSON), "file" (image
     * bytes, empty without one) and "fileExtension". Returns the new publication's id.
     */
    public Long postPublication(MultiValueMap<String, Object> formData) {
        try {
            HttpHeaders requestHeaders = requestHeaders();
            requestHeaders.setContentType(MediaType.MULTIPART_FORM_DATA);
            HttpEntity<MultiValueMap<String, Object>> entity = new HttpEntity<>(formData, requestHeaders);
            return client.exchange(baseUrl + "post", HttpMethod.POST, entity, Long.class).getBody();
        } catch (RestClientException e) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(e);
                return null;
            }
            throw e;
        }
    }

    /**
     * Posts a publication with a trimmed media file. The form holds "message", "type" (the media
     * type), "file" and "fileExtension". Returns the new publication's id.
     */
    public Long sendPublicationMedia(MultiValueMap<String, Object> formData) {
        try {
            HttpHeaders requestHeaders = requestHeaders();
            requestHeaders.setContentType(MediaType.MULTIPART_FORM_DATA);
            HttpEntity<MultiValueMap<String, Object>> entity = new HttpEntity<>(formData, requestHeaders);
            return client.exchange(baseUrl + "postMedia", HttpMethod.POST, entity, Long.class).getBody();
        } catch (RestClientException e) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(e);
                return null;
            }
            throw e;
        }
    }

    /**
     * The publication with its replies.
     */
    public MessageGroupData getMessageGroup(Long publicationId) {
        try {
            HttpEntity<Void> entity = new HttpEntity<>(null, requestHeaders());
            HashMap<String, Object> uriVars = new HashMap<>();
            uriVars.put("publicationId", publicationId);
            return client.exchange(baseUrl + "group/{publicationId}", HttpMethod.GET, entity, MessageGroupData.class, uriVars).getBody();
        } catch (RestClientException e) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(e);
                return null;
            }
            throw e;
        }
    }

    /**
     * Removes one of the current profile's publications.
     */
    public Boolean delete(Long publicationId) {
        try {
            HttpEntity<Void> entity = new HttpEntity<>(null, requestHeaders());
            HashMap<String, Object> uriVars = new HashMap<>();
            uriVars.put("publicationId", publicationId);
            return client.exchange(baseUrl + "delete/{publicationId}", HttpMethod.POST, entity, Boolean.class, uriVars).getBody();
        } catch (RestClientException e) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(e);
                return null;
            }
            throw e;
        }
    }

    /**
     * Reports a publication as inappropriate. True when the report was taken.
     */
    public Boolean report(Long publicationId) {
        try {
            HttpEntity<Void> entity = new HttpEntity<>(null, requestHeaders());
            HashMap<String, Object> uriVars = new HashMap<>();
            uriVars.put("publicationId", publicationId);
            return client.exchange(baseUrl + "report/{publicationId}", HttpMethod.POST, entity, Boolean.class, uriVars).getBody();
        } catch (RestClientException e) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(e);
                return null;
            }
            throw e;
        }
    }

    /**
     * A page of the feed of the given type (a FeedType name) near the position. Each item's extra
     * information is read as the class its feedTypeId names.
     */
    public List<FeedData> getFeed(String feedType, int page, double lat, double lng) {
        try {
            HttpEntity<Void> entity = new HttpEntity<>(null, requestHeaders());
            HashMap<String, Object> uriVars = new HashMap<>();
            uriVars.put("type", feedType);
            uriVars.put("page", page);
            uriVars.put("lat", lat);
            uriVars.put("lng", lng);
            FeedData[] items = client.exchange(baseUrl + "feed?type={type}&page={page}&lat={lat}&lng={lng}", HttpMethod.GET,
                    entity, FeedData[].class, uriVars).getBody();
            if (items == null) {
                return null;
            }
            Gson gson = new Gson();
            for (FeedData item : items) {
                Class<?> infoClass = item.getFeedTypeId() == 2 ? EventFeedData.class
                        : item.getFeedTypeId() == 3 ? OpportunityData.class
                        : item.getFeedTypeId() == 999 ? NewMusicianData.class : null;
                if (infoClass != null && item.getAdditionalInfo() != null) {
                    item.setAdditionalInfo(gson.fromJson(gson.toJsonTree(item.getAdditionalInfo()), infoClass));
                }
            }
            return new ArrayList<>(Arrays.asList(items));
        } catch (RestClientException e) {
            if (errorHandler != null) {
                errorHandler.onRestClientExceptionThrown(e);
                return null;
            }
            throw e;
        }
    }

    /**
     * Profiles the current profile may want to follow, shown above the feed.
     */
    public List<SuggestedProfile> getSuggestedProfiles() {
        try {
            HttpEntity<Void> entity = new HttpEntity<>(null, requestHeaders());
            SuggestedProfile[] profiles = client.exchange(baseUrl + "suggestions", HttpMethod.GET, entity,
                    SuggestedProfile[].class).getBody();
            return profiles != null ? new ArrayList<>(Arrays.asList(profiles)) : null;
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
