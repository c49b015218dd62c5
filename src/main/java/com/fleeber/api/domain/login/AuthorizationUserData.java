/*
 * Write-mostly bundle for a login request. Callers fill it with setters, and only location, email,
 * name and password can be read back, since apiToken, socialNetworkID and pic have no getters.
 */
package com.fleeber.api.domain.login;

/**
 * Credentials and location sent as JSON with a login request.
 */
public class AuthorizationUserData {
    /**
     * Primitive coordinates stay 0.0 until set, so an unset location can't be told apart from the
     * real point 0,0.
     */
    private double lat;
    private double lng;
    /**
     * These three fields are set but never read back in this class.
     */
    private String apiToken;
    private String socialNetworkID;
    private String email;
    private String name;
    private String pic;
    private String password;

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setApiToken(String apiToken) {
        this.apiToken = apiToken;
    }

    public void setSocialNetworkID(String socialNetworkID) {
        this.socialNetworkID = socialNetworkID;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }
}
