package unnamed;

import java.io.IOException;
import java.util.List;

/**
 * Special serializer that can optimize serialization of String Lists.
 */
@SuppressWarnings("unchecked")
@lb
public final class StringListSerializer extends lj implements ph
{
    /**
     * Shared instance with no custom element serializer, so elements use the default path.
     */
    public final static StringListSerializer instance = new StringListSerializer();

    /* Custom serializer to use for the elements, if any. */

    protected final bb<String> _serializer;

    protected StringListSerializer() {
        super(List.class);
        _serializer = null;
    }

    public StringListSerializer(bb<?> ser) {
        super(List.class);
        _serializer = (bb<String>) ser;
    }

    /**
     * Order of choice: a serializer from the property's annotation, then the existing one, then
     * the base class adjustment, then the default String serializer.
     */
    @Override
    public bb<?> a(kb serializers,
            qa property) throws ya
    {
        bb<?> ser = null;
        if(property != null) {
            cf m = property.a();
            if (m != null) {
                Object serDef = serializers.B().c(m);
                if (serDef != null) {
                    ser = serializers.J(m, serDef);
                }
            }
        }
        if (ser == null) {
            ser = _serializer;
        }
        // the base class may adjust the serializer for the property
        ser = i(serializers, property, ser);
        if (ser == null) {
            ser = serializers.z(String.class, property);
        } else if (ser instanceof ph) { // if it's a 'resolving' serializer, must resolve:
            ser = ((ph)ser).a(serializers, property);
        }
        // When j accepts the result, it is dropped so elements take the default write path.
        if(j(ser)) {
            ser = null;
        }
        // Returning this when nothing changed avoids a new instance on each resolution.
        if(ser == _serializer){
            return this;
        }
        return new StringListSerializer(ser);
    }

    @Override
    public void e(Object value, t8 gen, kb provider)
            throws IOException, s8
    {
        List<String> list = (List<String>) value;
        final int len = list.size();
        // With WRITE_SINGLE_ELEM_ARRAYS_UNWRAPPED enabled, a one-element list is written bare,
        // without array start and end. For example, ["a"] becomes "a".
        if (len == 1 && provider.I(jb.WRITE_SINGLE_ELEM_ARRAYS_UNWRAPPED)) {
            if (_serializer == null) {
                writeContentsDefault(list, gen, provider, 1);
            } else {
                writeContentsCustom(list, gen, provider, 1);
            }
            return;
        }
        gen.d0();
        if (_serializer == null) {
            writeContentsDefault(list, gen, provider, len);
        } else {
            writeContentsCustom(list, gen, provider, len);
        }
        gen.o();
    }

    @Override
    public void f(Object value, t8 gen, kb provider, yf typeSer)
            throws IOException, x8
    {
        List<String> list = (List<String>)value;
        final int len = list.size();
        // The type serializer writes the surrounding prefix and suffix here, in place of d0 and o.
        typeSer.d(list, gen);
        if (_serializer == null) {
            writeContentsDefault(list, gen, provider, len);
        } else {
            writeContentsCustom(list, gen, provider, len);
        }
        typeSer.h(list, gen);
    }

    private final void writeContentsDefault(List<String> list, t8 gen,  kb provider, int len)
            throws IOException, s8
    {
        for (int i = 0; i < len; ++i) {
            // The try is per element, so one failure is reported through k with its index, and the
            // loop then goes on.
            try {
                String str = list.get(i);
                if (str == null) {
                    // Null elements always go through provider.p and never through a string write.
                    provider.p(gen);
                } else {
                    gen.j0(str);
                }
            } catch (Exception e) {
                k(provider, e, list, i);
            }
        }
    }

    private final void writeContentsCustom(List<String> list, t8 gen,  kb provider, int len)
            throws IOException, s8
    {
        int i = 0;
        // One try covers the whole loop, so the first failure ends it; i still holds the failing
        // index for k.
        try {
            bb<String> serializer = _serializer;

            for (; i < len; ++i) {
                String str = list.get(i);
                if (str == null) {
                    provider.p(gen);
                } else {
                    serializer.e(str, gen, provider);
                }
            }
        } catch (Exception e) {
            k(provider, e, list, i);
        }
    }
}
