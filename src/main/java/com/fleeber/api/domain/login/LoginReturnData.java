/*
 * Holds everything a login answer returns about the user, the active profile and premium. Each
 * field has a getter and a setter, so the object can be read from the answer and also built or
 * changed in code. getValidUntil is the only accessor that does more than return its field.
 */
package com.fleeber.api.domain.login;

import com.fleeber.api.domain.Profile;
import com.fleeber.api.domain.enumx.ProfileTypeBase;

import java.util.List;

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
    /**
     * Null when unset, so any code switching on it must handle that case.
     */
    private ProfileTypeBase profileTypeBase;
    // End of the premium period.
    private Long validUntil;
    private boolean premium;
    private String premiumToken;
    /**
     * Boxed id, null until set. Compare it with equals, not ==, since Long caching only covers
     * small values.
     */
    private Long profileId;
    private boolean accountConfirmed;
    /**
     * newUser and accountConfirmed are primitives, so both read false when never set.
     */
    private boolean newUser;
    private String locale;
    // Every profile of the user, the active one among them.
    private List<Profile> profiles;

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

    /**
     * The end of the premium period in ms, or 0 when the user has none (the server then sends
     * no date); the login stores it in a long preference.
     */
    public long getValidUntil() {
        // Unboxing a null Long throws NullPointerException, so the check comes first: null gives
        // 0, while a value such as 1700000000000 comes back unchanged.
        return validUntil == null ? 0L : validUntil;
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

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setApiToken(String apiToken) {
        this.apiToken = apiToken;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }

    public void setProfilename(String profilename) {
        this.profilename = profilename;
    }

    public void setUserNickname(String userNickname) {
        this.userNickname = userNickname;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setProfileTypeBase(ProfileTypeBase profileTypeBase) {
        this.profileTypeBase = profileTypeBase;
    }

    /**
     * Takes a boxed Long, so passing null is allowed, and getValidUntil later reads it back as 0.
     */
    public void setValidUntil(Long validUntil) {
        this.validUntil = validUntil;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public void setPremiumToken(String premiumToken) {
        this.premiumToken = premiumToken;
    }

    public void setProfileId(Long profileId) {
        this.profileId = profileId;
    }

    public void setNewUser(boolean newUser) {
        this.newUser = newUser;
    }

    public void setAccountConfirmed(boolean accountConfirmed) {
        this.accountConfirmed = accountConfirmed;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this object; it
     * is null until set.
     */
    public List<Profile> getProfiles() {
        return profiles;
    }

    /**
     * Keeps the given list as is, without copying it.
     */
    public void setProfiles(List<Profile> profiles) {
        this.profiles = profiles;
    }
}
