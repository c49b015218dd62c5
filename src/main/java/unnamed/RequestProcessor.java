package unnamed;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;

/** Handles one event sent for a transport context. */
public interface RequestProcessor {

    void process(TransportContext context, EventInternal event);
}
