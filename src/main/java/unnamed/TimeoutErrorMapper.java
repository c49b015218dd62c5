/*
 * Function singleton that turns the Throwable it receives into a thrown SynchronizationException
 * with a fixed message and that cause; apply never returns normally.
 */
package unnamed;

import com.google.android.datatransport.runtime.synchronization.SynchronizationException;

public final class TimeoutErrorMapper implements Futures.Function {
    public static final TimeoutErrorMapper INSTANCE = new TimeoutErrorMapper();

    @Override
    public final Object apply(Object obj) {
        Throwable cause = (Throwable) obj;
        throw new SynchronizationException("Timed out while trying to open db.", cause);
    }

    /**
     * Private, so INSTANCE is the only instance.
     */
    private TimeoutErrorMapper() {
    }
}
