package unnamed;

import com.fleeber.api.domain.Profile;

import java.util.HashMap;
import java.util.List;

import network.amy.rest.common.data.ApiResponseWithException;
import network.amy.rest.profiles.data.ProfileContact;
import network.amy.rest.profiles.data.ProfileHash;

public final class ProfileService implements ErrorHandlerAware {
    private ErrorHandler errorHandler;
    private RestClient client;

    private String baseUrl;

    public ProfileService() {
        this.client = new RestClient();
        baseUrl = "https://api.service.example/rest/j/profiles/";
        client.getConverters().clear();
        Strings.addConverters(client.getConverters());
    }

    @Override
    public void setErrorHandler(ErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    public Boolean changeLocale(String locale) {
        try {
            HashMap<String, Object> variables = new HashMap<>();
            variables.put("locale", locale);
            return (Boolean) client.exchange(baseUrl + "v1/changeLocale?locale={locale}", HttpMethod.GET, null, Boolean.class, variables).getBody();
        } catch (ApiException2 e) {
            if (errorHandler == null) {
                throw e;
            } else {
                errorHandler.handleError(e);
                return null;
            }
        }
    }

    public ProfileContact getContactInfo(Long profileId) {
        try {
            HashMap<String, Object> variables = new HashMap<>();
            variables.put("profileId", profileId);
            return (ProfileContact) client.exchange(baseUrl + "v2/contactInfo/{profileId}", HttpMethod.GET, null, ProfileContact.class, variables).getBody();
        } catch (ApiException2 e) {
            if (errorHandler == null) {
                throw e;
            } else {
                errorHandler.handleError(e);
                return null;
            }
        }
    }

    public RestClient getClient() {
        return this.client;
    }

    public List<Profile> getRelatedProfiles (List<ProfileHash> profileHash) {
        try {
            HttpEntity requestEntity = new HttpEntity(profileHash, null);
            return (List<Profile>) client.exchangeWithType(baseUrl + "relatedProfiles", HttpMethod.POST,
                    requestEntity,
                    new TypeToken2<List<Profile>>() {
                    }).getBody();
        } catch (ApiException2 e) {
            if (errorHandler == null) {
                throw e;
            } else {
                errorHandler.handleError(e);
                return null;
            }
        }
    }

    public ApiResponseWithException toggleFollow(Long targetId, Long licenseId) {
        try {
            HashMap<String, Object> variables = new HashMap<>();
            variables.put("sourceProfileId", licenseId);
            variables.put("targetProfileId", targetId);
            return (ApiResponseWithException) client.exchange(baseUrl + "v1/toggleFollow?targetProfileId={targetProfileId}&sourceProfileId={sourceProfileId}", HttpMethod.GET, null, ApiResponseWithException.class, variables).getBody();
        } catch (ApiException2 e) {
            if (errorHandler == null) {
                throw e;
            } else {
                errorHandler.handleError(e);
                return null;
            }
        }
    }
}
