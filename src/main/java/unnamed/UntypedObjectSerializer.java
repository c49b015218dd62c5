package unnamed;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import java.io.IOException;
import java.util.Date;

/**
 * Writes a value as a field name: dates use the provider's date key format,
 * anything else its {@code toString()}.
 */
public class UntypedObjectSerializer
        extends StdSerializer<Object>
{
    public UntypedObjectSerializer() { super(Object.class); }

    @Override
    public void serialize(Object value, JsonGenerator gen, SerializerProvider provider)
            throws IOException, JsonGenerationException
    {
        if (value instanceof Date) {
            // Dates go through the provider, so key formatting follows its configuration.
            provider.defaultSerializeDateKey((Date) value, gen);
        } else {
            // Any other key uses its toString() text as the field name, and a null value throws
            // NullPointerException here.
            gen.writeFieldName(value.toString());
        }
    }
}
