/*
 * Holds five cache limits as one immutable value. Builder keeps each limit in a boxed field, so a
 * limit never set stays null, and build() checks all five before calling the private constructor.
 * Getters return the stored numbers unchanged, so a built config never changes after creation.
 */
package unnamed;

/** The CacheConfig built by Builder; every value must be set. */
final class AutoValue_CacheConfig extends CacheConfig {

    private final long maxSize;
    private final int maxFiles;
    private final int maxEntries;
    private final long maxAge;
    private final int bufferSize;

    /**
     * Private, so Builder.build() is the only way to make an instance, and each instance has
     * passed the missing-value check.
     */
    private AutoValue_CacheConfig(long maxSize, int maxFiles, int maxEntries, long maxAge,
            int bufferSize) {
        this.maxSize = maxSize;
        this.maxFiles = maxFiles;
        this.maxEntries = maxEntries;
        this.maxAge = maxAge;
        this.bufferSize = bufferSize;
    }

    @Override
    long getMaxSize() {
        return maxSize;
    }

    @Override
    int getMaxFiles() {
        return maxFiles;
    }

    @Override
    int getMaxEntries() {
        return maxEntries;
    }

    @Override
    long getMaxAge() {
        return maxAge;
    }

    @Override
    int getBufferSize() {
        return bufferSize;
    }

    static final class Builder extends CacheConfig.CacheConfigBuilder {
        /**
         * Boxed types let null mean "not set"; a primitive would default to 0 and pass the check
         * unnoticed.
         */
        private Long maxSize;
        private Integer maxFiles;
        private Integer maxEntries;
        private Long maxAge;
        private Integer bufferSize;

        CacheConfig.CacheConfigBuilder setMaxSize(long maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        @Override
        CacheConfig.CacheConfigBuilder setMaxFiles(int maxFiles) {
            this.maxFiles = maxFiles;
            return this;
        }

        @Override
        CacheConfig.CacheConfigBuilder setMaxEntries(int maxEntries) {
            this.maxEntries = maxEntries;
            return this;
        }

        @Override
        CacheConfig.CacheConfigBuilder setMaxAge(long maxAge) {
            this.maxAge = maxAge;
            return this;
        }

        @Override
        CacheConfig.CacheConfigBuilder setBufferSize(int bufferSize) {
            this.bufferSize = bufferSize;
            return this;
        }

        /** Throws IllegalStateException naming every value that was not set. */
        @Override
        CacheConfig build() {
            // Each unset name is appended with a leading space. For example, with only maxSize and
            // maxAge set, the message reads "Missing required properties: maxFiles maxEntries
            // bufferSize".
            String missing = "";
            if (maxSize == null) {
                missing += " maxSize";
            }
            if (maxFiles == null) {
                missing += " maxFiles";
            }
            if (maxEntries == null) {
                missing += " maxEntries";
            }
            if (maxAge == null) {
                missing += " maxAge";
            }
            if (bufferSize == null) {
                missing += " bufferSize";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            // Unboxing cannot meet null here, because every field was checked above.
            return new AutoValue_CacheConfig(maxSize, maxFiles, maxEntries, maxAge, bufferSize);
        }
    }
}
