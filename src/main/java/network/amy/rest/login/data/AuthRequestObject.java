/*
 * Request body holding the user id, the profile id and the API token. The constructor sets all
 * three values once, and afterwards they are only read through the getters.
 */
package network.amy.rest.login.data;

/**
 * Body of the OAuth token request.
 */
public class AuthRequestObject {
    private Long userId;
    private Long profileId;
    private String apiToken;

    public AuthRequestObject(Long userId, Long profileId, String apiToken) {
        this.userId = userId;
        this.profileId = profileId;
        this.apiToken = apiToken;
    }

    public Long getUserId() {
        return userId;
    }

    public Long getProfileId() {
        return profileId;
    }

    public String getApiToken() {
        return apiToken;
    }
}
