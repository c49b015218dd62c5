package unnamed;

import java.io.IOException;
import java.net.InetAddress;

public class InetAddressSerializer extends ScalarSerializer
{
    public final static InetAddressSerializer instance = new InetAddressSerializer();

    public InetAddressSerializer() {
        super(InetAddress.class);
    }

    @Override
    public void serialize(Object value, JsonGenerator g, DeserializerProvider provider) throws IOException, GenerationException
    {
        InetAddress addr = (InetAddress) value;
        serializeAddress(addr, g);
    }

    @Override
    public void serializeWithType(Object value, JsonGenerator g, DeserializerProvider provider, TypeSerializer typeSer)
        throws IOException, GenerationException
    {
        InetAddress addr = (InetAddress) value;
        // no real good type-id to use, so:
        typeSer.writeTypePrefix(addr, g, InetAddress.class);
        serializeAddress(addr, g);
        typeSer.writeTypeSuffix(addr, g);
    }

    public void serializeAddress(InetAddress addr, JsonGenerator g) throws IOException, GenerationException
    {
        // InetAddress.toString() gives "name/literal". For example, "host/addr" becomes "host",
        // and "/addr" (no name) becomes "addr".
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
