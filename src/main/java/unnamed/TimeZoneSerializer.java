package unnamed;

import java.io.IOException;
import java.util.TimeZone;

public class TimeZoneSerializer extends ScalarSerializer
{
    public final static TimeZoneSerializer instance = new TimeZoneSerializer();

    public TimeZoneSerializer() {
        super(TimeZone.class);
    }

    @Override
    public void serialize(Object value, JsonGenerator g, DeserializerProvider provider) throws IOException, GenerationException {
        // Writes only the zone ID string, for example "Europe/Paris".
        g.writeString(((TimeZone)value).getID());
    }

    @Override
    public void serializeWithType(Object value, JsonGenerator g, DeserializerProvider provider, TypeSerializer typeSer)
        throws IOException, GenerationException
    {
        TimeZone tz = (TimeZone) value;
        // The type id is fixed to TimeZone.class, whatever the runtime subclass is.
        typeSer.writeTypePrefix(tz, g, TimeZone.class);
        g.writeString(tz.getID());
        typeSer.writeTypeSuffix(tz, g);
    }
}
