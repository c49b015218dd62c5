package com.fleeber.api.domain.login;

import com.fleeber.api.domain.enumx.ProfileTypeBase;

/**
 * Server answer to a login: the user, the active profile and the premium state.
 */
public class LoginReturnData {
    private Long userId;
    private String apiToken;
    private String name;
    private String profilePicUrl;
    private String profilename;
    private String userNickname;
    private String email;
    private ProfileTypeBase profileTypeBase;
    // End of the premium period.
    private Long validUntil;
    private boolean premium;
    private String premiumToken;
    private Long profileId;
    private boolean accountConfirmed;
    private boolean newUser;
    private String locale;

    public Long getUserId() {
        return userId;
    }

    public String getApiToken() {
        return apiToken;
    }

    public String getName() {
        return name;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public String getProfilename() {
        return profilename;
    }

    public String getUserNickname() {
        return userNickname;
    }

    public String getEmail() {
        return email;
    }

    public ProfileTypeBase getProfileTypeBase() {
        return profileTypeBase;
    }

    public Long getValidUntil() {
        return validUntil;
    }

    public boolean isPremium() {
        return premium;
    }

    public String getPremiumToken() {
        return premiumToken;
    }

    public Long getProfileId() {
        return profileId;
    }

    public boolean isAccountConfirmed() {
        return accountConfirmed;
    }

    public boolean isNewUser() {
        return newUser;
    }

    public String getLocale() {
        return locale;
    }
}
