/*
 * Singleton factory whose get always returns IntDefaults.VALUE; the holder class creates the
 * instance on the first getInstance call.
 */
package unnamed;

import dagger.internal.Factory;

public final class DefaultIntProvider implements Factory {

    public static DefaultIntProvider getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static final class InstanceHolder {
        private static final DefaultIntProvider INSTANCE = new DefaultIntProvider();
    }

    @Override
    public Object get() {
        return IntDefaults.VALUE;
    }
}
