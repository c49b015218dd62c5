/*
 * A singleton function that never returns. It treats its input as a Throwable cause and throws a
 * SynchronizationException reporting that acquiring the lock timed out.
 */
package unnamed;

import com.google.android.datatransport.runtime.synchronization.SynchronizationException;

public final class TimeoutExceptionMapper implements Futures.Function {
    public static final TimeoutExceptionMapper INSTANCE = new TimeoutExceptionMapper();

    private TimeoutExceptionMapper() {}

    @Override
    public final Object apply(Object obj) {
        Throwable cause = (Throwable) obj;
        throw new SynchronizationException("Timed out while trying to acquire the lock.", cause);
    }
}
