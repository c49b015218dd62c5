/*
 * Pairs the Android client info with a push platform as one immutable value. Its Builder chains
 * setters and its build() checks nothing, so a value never set stays null in the config.
 */
package unnamed;

import com.google.android.datatransport.cct.internal.AndroidClientInfo;

/** The PushConfig built by builder(); both fields may be null. */
final class AutoValue_PushConfig extends PushConfig {

    private final AndroidClientInfo androidClientInfo;
    private final PushPlatform platform;

    /**
     * Private, so configs come only from Builder.build().
     */
    private AutoValue_PushConfig(AndroidClientInfo androidClientInfo, PushPlatform platform) {
        this.androidClientInfo = androidClientInfo;
        this.platform = platform;
    }

    @Override
    public AndroidClientInfo getAndroidClientInfo() {
        return androidClientInfo;
    }

    @Override
    public PushPlatform getPlatform() {
        return platform;
    }

    static final class Builder extends PushConfig.PushConfigBuilder {
        private AndroidClientInfo androidClientInfo;
        private PushPlatform platform;

        @Override
        public PushConfig.PushConfigBuilder setAndroidClientInfo(AndroidClientInfo androidClientInfo) {
            this.androidClientInfo = androidClientInfo;
            return this;
        }

        @Override
        public PushConfig.PushConfigBuilder setPlatform(PushPlatform platform) {
            this.platform = platform;
            return this;
        }

        @Override
        public PushConfig build() {
            // Each call makes a new config from the builder's current fields, so setter calls made
            // later leave configs already built unchanged.
            return new AutoValue_PushConfig(androidClientInfo, platform);
        }
    }
}
