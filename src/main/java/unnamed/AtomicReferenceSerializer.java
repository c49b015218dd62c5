package unnamed;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Hands all work to the value itself, so every value passed in must be a ReferenceValue or the
 * cast fails.
 */
@StdImpl
public class AtomicReferenceSerializer extends StdScalarDeserializer
{
    public final static AtomicReferenceSerializer INSTANCE = new AtomicReferenceSerializer();

    static {
        new AtomicReference<>();
    }

    protected AtomicReferenceSerializer() {
        super(ReferenceValue.class);
    }

    @Override
    public void serialize(Object value, JsonGenerator jgen, DeserializerProvider provider)
        throws IOException, GenerationException
    {
        ((ReferenceValue) value).serialize(jgen, provider);
    }

    @Override
    public void serializeWithType(Object value, JsonGenerator jgen, DeserializerProvider provider,
            TypeSerializer typeSer)
        throws IOException, SerializationException
    {
        ((ReferenceValue) value).serializeWithType(jgen, provider, typeSer);
    }
}
