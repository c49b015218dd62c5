package com.fleeber.api.domain.login;

/**
 * How a user signs in. The name is the last segment of the login path.
 */
public enum LoginType {
    FACEBOOK,
    GOOGLE,
    EMAIL
}
