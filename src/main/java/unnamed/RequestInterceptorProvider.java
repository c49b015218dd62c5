/*
 * Dagger factory that always supplies CacheConfig.DEFAULT. It is exposed as one shared instance
 * created in a holder class.
 */
package unnamed;

import dagger.internal.Factory;
import java.util.Objects;

public final class RequestInterceptorProvider
implements Factory<CacheConfig> {

    public static RequestInterceptorProvider getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public final CacheConfig get() {
        CacheConfig config = CacheConfig.DEFAULT;
        // If DEFAULT is null, this throws NullPointerException with Dagger's standard message.
        Objects.requireNonNull(config, "Cannot return null from a non-@Nullable @Provides method");
        return config;
    }

    /**
     * The holder class is initialized on the first getInstance call, so the instance is created
     * once, at that point.
     */
    private static final class Holder {
        private static final RequestInterceptorProvider INSTANCE = new RequestInterceptorProvider();
    }

}
