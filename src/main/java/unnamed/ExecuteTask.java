package unnamed;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

public final class ExecuteTask
implements SynchronizationGuard.CriticalSection {
    public final RequestProcessor processor;
    public final TransportContext request;
    public final EventInternal callback;

    public ExecuteTask(final RequestProcessor requestProcessor, final TransportContext request, final EventInternal responseCallback) {
        this.processor = requestProcessor;
        this.request = request;
        this.callback = responseCallback;
    }

    @Override
    public final Object execute() {
        // The processor handles the event for the context; execute always returns null.
        this.processor.process(this.request, this.callback);
        return null;
    }
}
