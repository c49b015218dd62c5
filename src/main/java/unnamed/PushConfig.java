package unnamed;

import com.google.android.datatransport.cct.internal.AndroidClientInfo;

/**
 * Value type that pairs Android client info with its platform. Instances come only from builder().
 */
public abstract class PushConfig {
  public enum PushPlatform {
    /** Unknown platform */
    UNKNOWN(0),
    /** Android with Firebase. */
    ANDROID_FIREBASE(23);

    /**
     * The int passed to each constant is not stored, so the numbers have no effect at runtime.
     */
    PushPlatform(int value) {
    }
  }

  public static PushConfigBuilder builder() {
    return new AutoValue_PushConfig.Builder();
  }

  public abstract AndroidClientInfo getAndroidClientInfo();
  public abstract PushPlatform getPlatform();

  public abstract static class PushConfigBuilder {
    public abstract PushConfigBuilder setAndroidClientInfo(AndroidClientInfo androidClientInfo);
    public abstract PushConfigBuilder setPlatform(PushPlatform platform);
    public abstract PushConfig build();
  }
}
