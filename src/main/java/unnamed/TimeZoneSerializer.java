/*
 * Jackson scalar serializer that writes a TimeZone as its ID string, e.g. "GMT" or
 * "Europe/Berlin". The typed variant wraps that string in a type prefix and suffix written for
 * TimeZone.class, so subclasses are tagged as the base type.
 */
package unnamed;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;
import com.fasterxml.jackson.databind.ser.std.StdScalarSerializer;
import java.io.IOException;
import java.util.TimeZone;

public class TimeZoneSerializer extends StdScalarSerializer
{
    public final static TimeZoneSerializer instance = new TimeZoneSerializer();

    public TimeZoneSerializer() {
        super(TimeZone.class);
    }

    @Override
    public void serialize(Object value, JsonGenerator g, SerializerProvider provider) throws IOException, JsonGenerationException {
        // getID gives the zone's identifier, not a display name or an offset, so the value can be
        // looked up again with TimeZone.getTimeZone.
        g.writeString(((TimeZone)value).getID());
    }

    @Override
    public void serializeWithType(Object value, JsonGenerator g, SerializerProvider provider, TypeSerializer typeSer)
        throws IOException, JsonGenerationException
    {
        TimeZone tz = (TimeZone) value;
        typeSer.writeTypePrefixForScalar(tz, g, TimeZone.class);
        g.writeString(tz.getID());
        typeSer.writeTypeSuffixForScalar(tz, g);
    }
}
