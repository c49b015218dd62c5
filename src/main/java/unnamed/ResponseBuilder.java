/*
 * Abstract description of one event to send. It holds the event, the transport name, the encoding,
 * the TransportContext and the transformer that turns the payload into bytes. Builder is empty.
 */
package unnamed;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.Event;
import com.google.android.datatransport.Transformer;
import com.google.android.datatransport.runtime.TransportContext;

abstract class ResponseBuilder {

    abstract Event<?> getEvent();

    public abstract String getTransportName();

    public abstract Encoding getEncoding();

    public abstract TransportContext getTransportContext();

    abstract Transformer<?, byte[]> getTransformer();

    public static abstract class Builder {
    }

}
