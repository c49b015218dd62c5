/*
 * Abstract value type for cache limits (size, files, entries, age, buffer size) with a shared
 * DEFAULT built through AutoValue_CacheConfig.Builder.
 */
package unnamed;

abstract class CacheConfig {

  abstract long getMaxSize();

  abstract int getMaxFiles();

  abstract int getMaxEntries();

  abstract long getMaxAge();

  abstract int getBufferSize();

  /**
   * 10 * 1024 * 1024 gives a max size of 10,485,760 and 80 * 1024 a buffer size of 81,920.
   */
  static final CacheConfig DEFAULT = new AutoValue_CacheConfig.Builder()
      .setMaxSize(10 * 1024 * 1024)
      .setMaxFiles(200)
      .setMaxEntries(10_000)
      .setMaxAge(604800000L)
      .setBufferSize(80 * 1024)
      .build();

  abstract static class CacheConfigBuilder {
    abstract CacheConfigBuilder setMaxFiles(int maxFiles);
    abstract CacheConfigBuilder setMaxEntries(int maxEntries);
    abstract CacheConfigBuilder setMaxAge(long maxAge);
    abstract CacheConfigBuilder setBufferSize(int bufferSize);

    abstract CacheConfig build();
  }
}
