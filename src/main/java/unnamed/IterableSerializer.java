/*
 * Writes any Jackson-handled Iterable as the elements of a JSON array, while the
 * AsArraySerializerBase superclass supplies the array framing and contextual resolution.
 * withResolved and _withValueTypeSerializer return new instances with resolved settings instead of
 * changing this one. serializeContents walks the iterator once and remembers the serializer for
 * the last non-null element class, so runs of the same type need only one lookup.
 */
package unnamed;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JacksonStdImpl;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;
import com.fasterxml.jackson.databind.ser.ContainerSerializer;
import com.fasterxml.jackson.databind.ser.std.AsArraySerializerBase;
import java.io.IOException;
import java.util.Iterator;

@JacksonStdImpl
public class IterableSerializer extends AsArraySerializerBase
{
    public IterableSerializer(final JavaType elemType,
            final boolean useStaticType,
            final TypeSerializer vts,
            final BeanProperty property)
    {
        super(Iterable.class, elemType, useStaticType, vts, property, null);
    }
    
    public IterableSerializer(IterableSerializer src,
            BeanProperty property, TypeSerializer vts,
            JsonSerializer<?> valueSer)
    {
        super(src, property, vts, valueSer);
    }

    @Override 
    public AsArraySerializerBase withResolved(BeanProperty property,
            TypeSerializer vts, JsonSerializer elementSerializer)
    {
        // Resolution produces a copy, so a shared instance keeps its original element serializer
        // and property.
        return new IterableSerializer(this, property, vts, elementSerializer);
    }

    @Override
    public ContainerSerializer<?> _withValueTypeSerializer(TypeSerializer vts) {
        // Keeps _elementType, _staticTyping and _property; only the type serializer is replaced.
        return new IterableSerializer(_elementType, _staticTyping, vts, _property);
    }

    @Override public boolean isEmpty(Object value) {
        final Iterable<?> it = (Iterable<?>)value;
        // Only the first element is checked; null counts as empty, as does an iterator with no
        // first element.
        return (it == null) || !it.iterator().hasNext();
    }

    @Override
    public boolean hasSingleElement(Object value) {
        final Iterable<?> it = (Iterable<?>)value;
        // Every value gets false here, so no iterable is reported as having a single element.
        return false;
    }

    @Override
    public void serializeContents(Object value, JsonGenerator gen, SerializerProvider provider)
            throws IOException, JsonGenerationException
    {
        final Iterator<?> it = ((Iterable<?>) value).iterator();
        // An empty iterable writes no elements; this check is needed because the do-while below
        // calls next before it tests hasNext.
        if (it.hasNext()) {
            TypeSerializer typeSer = _valueTypeSerializer;
            Class<Object> prevClass = null;
            // This is a one-entry cache. For the elements "a", "b" and 1, String is looked up once
            // and reused for "b", then a new lookup is made for Integer.
            JsonSerializer<Object> prevSerializer = null;

            do {
                final Object elem = it.next();
                if (elem == null) {
                    // Nulls skip the cache, so prevClass stays the same across a null element.
                    provider.defaultSerializeNull(gen);
                } else {
                    JsonSerializer<Object> serializer;
                    final Class<Object> cc = (Class<Object>) elem.getClass();
                    if (cc == prevClass) {
                        serializer = prevSerializer;
                    } else {
                        serializer = provider.findValueSerializer(cc, _property);
                        prevSerializer = serializer;
                        prevClass = cc;
                    }
                    // When _valueTypeSerializer is set, each element is written with type information.
                    if(typeSer == null) {
                        serializer.serialize(elem, gen, provider);
                    } else {
                        serializer.serializeWithType(elem, gen, provider, typeSer);
                    }
                }
            } while (it.hasNext());
        }
    }
}
