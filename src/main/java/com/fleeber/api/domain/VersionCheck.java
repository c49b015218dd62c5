package com.fleeber.api.domain;

/**
 * Answer of the server's version check: the newest version code, and whether the version the app
 * sent (its appVersion header) is too old to go on.
 */
public class VersionCheck {

    private int latestVersion;
    private boolean updateRequired;

    public int getLatestVersion() {
        return latestVersion;
    }

    public void setLatestVersion(int latestVersion) {
        this.latestVersion = latestVersion;
    }

    public boolean isUpdateRequired() {
        return updateRequired;
    }

    public void setUpdateRequired(boolean updateRequired) {
        this.updateRequired = updateRequired;
    }
}
