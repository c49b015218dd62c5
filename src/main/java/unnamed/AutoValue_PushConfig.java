package unnamed;

import com.google.android.datatransport.cct.internal.AndroidClientInfo;

/** The PushConfig built by builder(); both fields may be null. */
final class AutoValue_PushConfig extends PushConfig {

    private final AndroidClientInfo token;
    private final PushPlatform platform;

    private AutoValue_PushConfig(AndroidClientInfo token, PushPlatform platform) {
        this.token = token;
        this.platform = platform;
    }

    @Override
    public AndroidClientInfo getAndroidClientInfo() {
        return token;
    }

    @Override
    public PushPlatform getPlatform() {
        return platform;
    }

    static final class Builder extends PushConfig.PushConfigBuilder {
        private AndroidClientInfo token;
        private PushPlatform platform;

        @Override
        public PushConfig.PushConfigBuilder setAndroidClientInfo(AndroidClientInfo token) {
            this.token = token;
            return this;
        }

        @Override
        public PushConfig.PushConfigBuilder setPlatform(PushPlatform platform) {
            this.platform = platform;
            return this;
        }

        @Override
        public PushConfig build() {
            return new AutoValue_PushConfig(token, platform);
        }
    }
}
