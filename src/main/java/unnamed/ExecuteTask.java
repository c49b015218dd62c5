/*
 * Wraps a processor, a transport context and an event into a critical section, so the processing
 * call can be handed to a SynchronizationGuard and runs only when the guard invokes execute.
 */
package unnamed;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

public final class ExecuteTask
implements SynchronizationGuard.CriticalSection {
    /**
     * All three fields are set once in the constructor and read only by execute.
     */
    public final RequestProcessor processor;
    public final TransportContext context;
    public final EventInternal event;

    public ExecuteTask(final RequestProcessor processor, final TransportContext context, final EventInternal event) {
        this.processor = processor;
        this.context = context;
        this.event = event;
    }

    @Override
    public final Object execute() {
        // The processor handles the event for the context; execute always returns null.
        this.processor.process(this.context, this.event);
        return null;
    }
}
