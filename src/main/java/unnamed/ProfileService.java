/*
 * Client for the profile REST endpoints: changing the locale, reading contact info, fetching
 * related profiles and toggling a follow. Each call fills a URL template under baseUrl from a
 * variable map and runs it through one RestTemplate, whose converters are replaced in the
 * constructor. All four calls handle a RestClientException the same way: they rethrow it when no
 * error handler is set, or pass it to the handler and return null.
 */
package unnamed;

import com.fleeber.api.domain.Profile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import network.amy.rest.common.data.ApiResponseWithException;
import network.amy.rest.profiles.data.ProfileContact;
import network.amy.rest.profiles.data.ProfileHash;

import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;

public final class ProfileService implements RestClientErrorHandling {
    /**
     * Null until setRestErrorHandler is called; while null, request errors reach the caller.
     */
    private RestErrorHandler errorHandler;
    private RestTemplate client;

    private String baseUrl;

    public ProfileService() {
        this.client = new RestTemplate();
        baseUrl = ServerUrls.of("https://api.service.example/rest/j/profiles/");
        // The default converters are cleared, so only those added by Strings.addConverters read
        // and write bodies.
        client.getMessageConverters().clear();
        Strings.addConverters(client.getMessageConverters());
    }

    @Override
    public void setRestErrorHandler(RestErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    public Boolean changeLocale(String locale) {
        try {
            HashMap<String, Object> variables = new HashMap<>();
            variables.put("locale", locale);
            // The locale is filled into the query through the {locale} variable, which
            // RestTemplate expands and encodes. For example, "de" gives v1/changeLocale?locale=de.
            return client.exchange(baseUrl + "v1/changeLocale?locale={locale}", HttpMethod.GET, null, Boolean.class, variables).getBody();
        } catch (RestClientException e) {
            if (errorHandler == null) {
                throw e;
            } else {
                errorHandler.onRestClientExceptionThrown(e);
                return null;
            }
        }
    }

    public ProfileContact getContactInfo(Long profileId) {
        try {
            HashMap<String, Object> variables = new HashMap<>();
            variables.put("profileId", profileId);
            return client.exchange(baseUrl + "v2/contactInfo/{profileId}", HttpMethod.GET, null, ProfileContact.class, variables).getBody();
        } catch (RestClientException e) {
            if (errorHandler == null) {
                throw e;
            } else {
                errorHandler.onRestClientExceptionThrown(e);
                return null;
            }
        }
    }

    /**
     * Returns the shared template itself, so changes made through it affect every call in this
     * class.
     */
    public RestTemplate getClient() {
        return this.client;
    }

    public List<Profile> getRelatedProfiles (List<ProfileHash> profileHash) {
        try {
            // Posts the hash list as the body with no headers, then copies the returned array into
            // a modifiable ArrayList.
            HttpEntity requestEntity = new HttpEntity(profileHash, null);
            return new ArrayList<>(Arrays.asList(client.exchange(baseUrl + "relatedProfiles", HttpMethod.POST,
                    requestEntity,
                    Profile[].class
                    ).getBody()));
        } catch (RestClientException e) {
            if (errorHandler == null) {
                throw e;
            } else {
                errorHandler.onRestClientExceptionThrown(e);
                return null;
            }
        }
    }

    public ApiResponseWithException toggleFollow(Long targetId, Long sourceProfileId) {
        try {
            HashMap<String, Object> variables = new HashMap<>();
            variables.put("sourceProfileId", sourceProfileId);
            // Both ids are matched to the template by name, so their order in the map does not
            // matter.
            variables.put("targetProfileId", targetId);
            return client.exchange(baseUrl + "v1/toggleFollow?targetProfileId={targetProfileId}&sourceProfileId={sourceProfileId}", HttpMethod.GET, null, ApiResponseWithException.class, variables).getBody();
        } catch (RestClientException e) {
            if (errorHandler == null) {
                throw e;
            } else {
                errorHandler.onRestClientExceptionThrown(e);
                return null;
            }
        }
    }
}
