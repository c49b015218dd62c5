package unnamed;

import java.io.Closeable;
import java.io.IOException;

import javax.inject.Singleton;

@Singleton
abstract class CloseableStreamHolder implements Closeable {

    abstract EventSource getSource();

    abstract EventSink getSink();

    @Override
    public void close() throws IOException {
        // Only the sink is closed; the source is left open.
        getSink().close();
    }

    interface Marker {
    }
}
