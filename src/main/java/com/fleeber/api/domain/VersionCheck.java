package com.fleeber.api.domain;

/**
 * Answer of the server's version check. No field of it is read in the app yet.
 */
public class VersionCheck {
}
