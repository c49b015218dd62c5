/*
 * Jackson serializer that writes a java.util.List as a JSON array by indexed access. It builds on
 * AsArraySerializerBase, which supplies _elementSerializer, _valueTypeSerializer, the
 * _dynamicSerializers cache and wrapAndThrow. serializeContents takes one of three paths: a fixed
 * element serializer, a per-class serializer with type ids when only a value type serializer
 * exists, or a per-class serializer without type ids. withResolved and _withValueTypeSerializer
 * return new instances instead of changing this one.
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
import com.fasterxml.jackson.databind.ser.impl.PropertySerializerMap;
import com.fasterxml.jackson.databind.ser.std.AsArraySerializerBase;
import java.io.IOException;
import java.util.List;

@JacksonStdImpl
public final class ListSerializer
        extends AsArraySerializerBase
{
    public ListSerializer(JavaType elemType,
                          boolean staticType, TypeSerializer vts, BeanProperty property,
                          JsonSerializer<Object> valueSerializer)
    {
        super(List.class, elemType, staticType, vts, property, valueSerializer);
    }

    @Override
    public boolean isEmpty(Object value) {
        // A null list counts as empty, the same as a list with no elements.
        List list = (List) value;
        return (list == null) || list.isEmpty();
    }

    @Override
    public boolean hasSingleElement(Object value) {
        // Unlike isEmpty, this does not accept null: a null value throws NullPointerException.
        return ((List) value).size() == 1;
    }

    @Override
    public AsArraySerializerBase withResolved(BeanProperty property,
                                       TypeSerializer vts, JsonSerializer elementSerializer)
    {
        return new ListSerializer(this, property, vts, elementSerializer);
    }

    @Override
    public ContainerSerializer<?> _withValueTypeSerializer(TypeSerializer vts) {
        // Swaps only the type serializer and carries over the element type, static-typing flag,
        // property and element serializer.
        return new ListSerializer(_elementType, _staticTyping, vts, _property,
                _elementSerializer);
    }

    @Override
    public void serializeContents(Object value, JsonGenerator g,
                                  SerializerProvider provider)
            throws IOException, JsonGenerationException
    {
        final List list = (List) value;
        final JsonSerializer<Object> ser = _elementSerializer;
        // Declared outside the loops so each catch can pass the failing element's index to
        // wrapAndThrow. For example, a failure on the third element reports index 2 of this list.
        int i = 0;
        // A fixed element serializer is used for every non-null element, whatever its runtime
        // class.
        if (ser != null) {
            final int len = list.size();
            if (len != 0) {
                final TypeSerializer typeSer = _valueTypeSerializer;
                for (; i < len; ++i) {
                    Object elem = list.get(i);
                    try {
                        // Null elements always go to provider.defaultSerializeNull, never to an element
                        // serializer.
                        if (elem == null) {
                            provider.defaultSerializeNull(g);
                        } else if (typeSer == null) {
                            ser.serialize(elem, g, provider);
                        } else {
                            ser.serializeWithType(elem, g, provider, typeSer);
                        }
                    } catch (Exception e) {
                        // wrapAndThrow rethrows with the list and index i as the path, so the
                        // first failing element ends the array.
                        wrapAndThrow(provider, e, list, i);
                    }
                }
            }
        } else if (_valueTypeSerializer != null) {
            final int len = list.size();
            if (len != 0) {
                try {
                    final TypeSerializer typeSer = _valueTypeSerializer;
                    // Adding to a PropertySerializerMap yields a new map, stored by
                    // _findAndAddDynamic in _dynamicSerializers. That is why the local copy is
                    // refreshed after every miss.
                    PropertySerializerMap serializers = _dynamicSerializers;
                    for (; i < len; ++i) {
                        Object elem = list.get(i);
                        if (elem == null) {
                            provider.defaultSerializeNull(g);
                        } else {
                            JsonSerializer<Object> serializer = serializers.serializerFor(elem.getClass());
                            if (serializer == null) {
                                // Not cached yet: look it up, then reload the cache
                                if (_elementType.hasGenericTypes()) {
                                    // With generic element types, such as
                                    // List<Map<String,Integer>> holding a HashMap, the runtime
                                    // class is specialized from the declared type so its type
                                    // parameters survive; otherwise the raw class is enough.
                                    serializer = _findAndAddDynamic(serializers, provider.constructSpecializedType(_elementType, elem.getClass()), provider);
                                } else {
                                    serializer = _findAndAddDynamic(serializers, elem.getClass(), provider);
                                }
                                serializers = _dynamicSerializers;
                            }
                            serializer.serializeWithType(elem, g, provider, typeSer);
                        }
                    }
                } catch (Exception e) {
                    wrapAndThrow(provider, e, list, i);
                }
            }
        } else {
            // Neither a fixed serializer nor type ids: same per-class lookup as above, but
            // elements are written without type information.
            final int len = list.size();
            if (len != 0) {
                try {
                    PropertySerializerMap cache = _dynamicSerializers;
                    for (; i < len; ++i) {
                        Object elem = list.get(i);
                        if (elem == null) {
                            provider.defaultSerializeNull(g);
                        } else {
                            JsonSerializer<Object> serializer = cache
                                    .serializerFor(elem.getClass());
                            if (serializer == null) {
                                // Not cached yet: look it up, then reload the cache
                                if (_elementType.hasGenericTypes()) {
                                    serializer = _findAndAddDynamic(cache, provider.constructSpecializedType(_elementType, elem.getClass()), provider);
                                } else {
                                    serializer = _findAndAddDynamic(cache, elem.getClass(), provider);
                                }
                                cache = _dynamicSerializers;
                            }
                            // Plain serialize is used here, so no type id is written around the
                            // element.
                            serializer.serialize(elem, g, provider);
                        }
                    }
                } catch (Exception e) {
                    wrapAndThrow(provider, e, list, i);
                }
            }
        }
    }

    /**
     * Copy constructor used by withResolved: it keeps src's element type and typing but takes the
     * new property, type serializer and element serializer.
     */
    public ListSerializer(ListSerializer src, BeanProperty property,
                          TypeSerializer vts, JsonSerializer<?> valueSerializer)
    {
        super(src, property, vts, valueSerializer);
    }
}
