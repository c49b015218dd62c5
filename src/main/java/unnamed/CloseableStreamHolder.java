/*
 * Abstract singleton that pairs a TransportRuntime with an EventStore; closing it closes only the
 * EventStore from getSink and leaves getSource untouched.
 */
package unnamed;

import com.google.android.datatransport.runtime.TransportRuntime;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import java.io.Closeable;
import java.io.IOException;

import javax.inject.Singleton;

@Singleton
abstract class CloseableStreamHolder implements Closeable {

    abstract TransportRuntime getSource();

    abstract EventStore getSink();

    @Override
    public void close() throws IOException {
        getSink().close();
    }

    interface Marker {
    }
}
