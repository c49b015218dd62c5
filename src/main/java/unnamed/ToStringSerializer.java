package unnamed;

import java.io.IOException;

@lb
public class ToStringSerializer extends xj<Object>
{
    final public static ToStringSerializer instance = new ToStringSerializer();

    public ToStringSerializer() { super(Object.class); }

    @Override
    public boolean d(Object value) {
        if (value == null) {
            return true;
        }
        String str = value.toString();
        return (str == null) || str.length() == 0;
    }

    @Override
    public void e(Object value, t8 jgen, kb provider)
            throws IOException, s8
    {
        // value must be non-null here; toString is called without a check.
        jgen.j0(value.toString());
    }

    @Override
    public void f(Object value, t8 jgen, kb provider,
            yf typeSer)
            throws IOException, s8
    {
        // The type prefix and suffix wrap the string value.
        typeSer.f(value, jgen);
        jgen.j0(value.toString());
        typeSer.j(value, jgen);
    }
}
