/*
 * Serializes any value as a JSON string of its toString result, which makes the shared instance
 * usable for every type. isEmpty counts null and empty text as empty. serializeWithType writes the
 * same string between the scalar type prefix and suffix.
 */
package unnamed;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JacksonStdImpl;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import java.io.IOException;

@JacksonStdImpl
public class ToStringSerializer extends StdSerializer<Object>
{
    final public static ToStringSerializer instance = new ToStringSerializer();

    public ToStringSerializer() { super(Object.class); }

    @Override
    public boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        String str = value.toString();
        // An empty StringBuilder gives "", so isEmpty returns true for it.
        return (str == null) || str.length() == 0;
    }

    @Override
    public void serialize(Object value, JsonGenerator jgen, SerializerProvider provider)
            throws IOException, JsonGenerationException
    {
        jgen.writeString(value.toString());
    }

    @Override
    public void serializeWithType(Object value, JsonGenerator jgen, SerializerProvider provider,
            TypeSerializer typeSer)
            throws IOException, JsonGenerationException
    {
        typeSer.writeTypePrefixForScalar(value, jgen);
        jgen.writeString(value.toString());
        typeSer.writeTypeSuffixForScalar(value, jgen);
    }
}
