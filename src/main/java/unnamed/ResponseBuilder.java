package unnamed;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.Event;
import com.google.android.datatransport.Transformer;
import com.google.android.datatransport.runtime.TransportContext;

abstract class ResponseBuilder {

    abstract Event<?> getBody();

    public abstract String getUrl();

    /**
     * Return types: getStatus returns the Encoding, and getHeaders returns the TransportContext.
     */
    public abstract Encoding getStatus();

    public abstract TransportContext getHeaders();

    abstract Transformer<?, byte[]> getDeserializer();

    public static abstract class Builder {
    }

}
