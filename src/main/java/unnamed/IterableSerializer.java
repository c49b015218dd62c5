package unnamed;

import java.io.IOException;
import java.util.Iterator;

@lb
public class IterableSerializer extends pi
{
    public IterableSerializer(final wa propertyMetadata,
            final boolean useStaticType,
            final yf vts,
            final qa property)
    {
        super(Iterable.class, propertyMetadata, useStaticType, vts, property, null);
    }
    
    public IterableSerializer(IterableSerializer src,
            qa property, yf vts,
            bb<?> valueSer)
    {
        super(src, property, vts, valueSer);
    }

    @Override 
    public pi t(qa property,
            yf vts, bb elementSerializer)
    {
        return new IterableSerializer(this, property, vts, elementSerializer);
    }

    @Override
    public oh<?> m(yf vts) {
        // Keeps c, b and f; only the type serializer is replaced.
        return new IterableSerializer(c, b, vts, f);
    }

    @Override public boolean d(Object value) {
        final Iterable<?> it = (Iterable<?>)value;
        // Null or no elements counts as empty. This check calls iterator() once.
        return (it == null) || !it.iterator().hasNext();
    }

    @Override
    public boolean o(Object value) {
        final Iterable<?> it = (Iterable<?>)value;
        // Never reports a single element.
        return false;
    }

    @Override
    public void s(Object value, t8 gen, kb provider)
            throws IOException, s8
    {
        final Iterator<?> it = ((Iterable<?>) value).iterator();
        // An empty iterable writes nothing here.
        if (it.hasNext()) {
            yf typeSer = d;
            Class<Object> prevClass = null;
            bb<Object> prevSerializer = null;

            do {
                final Object elem = it.next();
                if (elem == null) {
                    provider.p(gen);
                } else {
                    bb<Object> serializer;
                    final Class<Object> cc = (Class<Object>) elem.getClass();
                    // The serializer for the last seen class is reused. For example, [1, 2, "a"]
                    // looks up Integer once and then String.
                    if (cc == prevClass) {
                        serializer = prevSerializer;
                    } else {
                        serializer = provider.z(cc, f);
                        prevSerializer = serializer;
                        prevClass = cc;
                    }
                    // When d is set, each element is written with type information.
                    if(typeSer == null) {
                        serializer.e(elem, gen, provider);
                    } else {
                        serializer.f(elem, gen, provider, typeSer);
                    }
                }
            } while (it.hasNext());
        }
    }
}
