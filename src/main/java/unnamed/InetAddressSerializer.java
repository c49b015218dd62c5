/*
 * Jackson serializer that writes an InetAddress as one JSON string. It writes the host name when
 * InetAddress.toString includes one and the literal address otherwise. serialize and
 * serializeWithType both delegate to serializeAddress; the typed variant wraps the string in a
 * type prefix and suffix written for InetAddress.class, so subclasses are tagged as the base type.
 */
package unnamed;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;
import com.fasterxml.jackson.databind.ser.std.StdScalarSerializer;
import java.io.IOException;
import java.net.InetAddress;

public class InetAddressSerializer extends StdScalarSerializer
{
    public final static InetAddressSerializer instance = new InetAddressSerializer();

    public InetAddressSerializer() {
        super(InetAddress.class);
    }

    @Override
    public void serialize(Object value, JsonGenerator g, SerializerProvider provider) throws IOException, JsonGenerationException
    {
        InetAddress addr = (InetAddress) value;
        serializeAddress(addr, g);
    }

    @Override
    public void serializeWithType(Object value, JsonGenerator g, SerializerProvider provider, TypeSerializer typeSer)
        throws IOException, JsonGenerationException
    {
        InetAddress addr = (InetAddress) value;
        // no real good type-id to use, so:
        typeSer.writeTypePrefixForScalar(addr, g, InetAddress.class);
        serializeAddress(addr, g);
        typeSer.writeTypeSuffixForScalar(addr, g);
    }

    public void serializeAddress(InetAddress addr, JsonGenerator g) throws IOException, JsonGenerationException
    {
        String str = addr.toString().trim();
        int ix = str.indexOf('/');
        if (ix >= 0) {
            if (ix == 0) { // missing host name; ok, let's take address
                str = str.substring(1);
            } else { // otherwise take the name before the slash
                str = str.substring(0, ix);
            }
        }
        g.writeString(str);
    }
}
