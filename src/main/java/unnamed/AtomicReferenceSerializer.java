/*
 * Serializes values by calling the value's own JsonSerializable methods, with one shared instance
 * in INSTANCE. For polymorphic output the type serializer is handed on, so the value writes its
 * own type prefix and suffix.
 */
package unnamed;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializable;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JacksonStdImpl;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Hands all work to the value itself, so every value passed in must be a JsonSerializable or the
 * cast fails.
 */
@JacksonStdImpl
public class AtomicReferenceSerializer extends StdSerializer
{
    public final static AtomicReferenceSerializer INSTANCE = new AtomicReferenceSerializer();

    static {
        new AtomicReference<>();
    }

    /**
     * Registers JsonSerializable as the handled type, and is protected so that callers use
     * INSTANCE or a subclass.
     */
    protected AtomicReferenceSerializer() {
        super(JsonSerializable.class);
    }

    @Override
    public void serialize(Object value, JsonGenerator jgen, SerializerProvider provider)
        throws IOException, JsonGenerationException
    {
        ((JsonSerializable) value).serialize(jgen, provider);
    }

    /**
     * Uses the same delegation as serialize, but passes the TypeSerializer along so that the value
     * writes the type ids.
     */
    @Override
    public void serializeWithType(Object value, JsonGenerator jgen, SerializerProvider provider,
            TypeSerializer typeSer)
        throws IOException, JsonProcessingException
    {
        ((JsonSerializable) value).serializeWithType(jgen, provider, typeSer);
    }
}
