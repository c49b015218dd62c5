package unnamed;

import java.io.IOException;
import java.util.List;

/**
 * Writes List elements by index and picks one of three paths: a fixed element serializer, a
 * per-class lookup with type info, or a per-class lookup without type info.
 */
@StandardImpl
public final class ListSerializer
        extends ArraySerializerBase
{
    public ListSerializer(PropertyMetadata elemType,
                          boolean staticType, TypeSerializer vts, PropertyInfo property,
                          ValueDeserializer<Object> valueSerializer)
    {
        super(List.class, elemType, staticType, vts, property, valueSerializer);
    }

    @Override
    public boolean isEmpty(Object value) {
        // A null list counts as empty.
        List valueArray = (List) value;
        return (valueArray == null) || valueArray.isEmpty();
    }

    @Override
    public boolean hasSingleElement(Object value) {
        // value must be non-null.
        return ((List) value).size() == 1;
    }

    @Override
    public ArraySerializerBase withResolved(PropertyInfo property,
                                       TypeSerializer vts, ValueDeserializer elementSerializer)
    {
        return new ListSerializer(this, property, vts, elementSerializer);
    }

    /**
     * Only the type serializer changes. Element type, static typing, property and element
     * serializer are carried over.
     */
    @Override
    public ContainerSerializer<?> createContextual(TypeSerializer vts) {
        return new ListSerializer(elementType, staticTyping, vts, property,
                elementSerializer);
    }

    @Override
    public void serializeContents(Object value, JsonGenerator g,
                                  DeserializerProvider provider)
            throws IOException, GenerationException
    {
        final List valueArray = (List) value;
        final ValueDeserializer<Object> ser = elementSerializer;
        // i is declared outside the loops so the catch can pass the index of the failing element
        // to wrapAndThrow.
        int i = 0;
        if (ser != null) {
            final int len = valueArray.size();
            if (len != 0) {
                final TypeSerializer typeSer = valueTypeSerializer;
                for (; i < len; ++i) {
                    Object elem = valueArray.get(i);
                    // Here each element has its own try. The other two paths wrap the whole loop,
                    // and their index still points at the element that failed.
                    try {
                        // Null elements always go to provider.serializeNull, never to an element
                        // serializer.
                        if (elem == null) {
                            provider.serializeNull(g);
                        } else if (typeSer == null) {
                            ser.serialize(elem, g, provider);
                        } else {
                            ser.serializeWithType(elem, g, provider, typeSer);
                        }
                    } catch (Exception e) {
                        wrapAndThrow(provider, e, valueArray, i);
                    }
                }
            }
        } else if (valueTypeSerializer != null) {
            final int len = valueArray.size();
            if (len != 0) {
                try {
                    final TypeSerializer typeSer = valueTypeSerializer;
                    SerializerCache serializers = dynamicSerializers;
                    for (; i < len; ++i) {
                        Object elem = valueArray.get(i);
                        if (elem == null) {
                            provider.serializeNull(g);
                        } else {
                            ValueDeserializer<Object> serializer = serializers.serializerFor(elem.getClass());
                            if (serializer == null) {
                                // Not cached yet: look it up, then reload the cache
                                if (elementType.hasGenericTypes()) {
                                    // Generic element types are specialized to the runtime class,
                                    // so declared type parameters carry over into the lookup.
                                    serializer = findSerializerForType(serializers, provider.specializeType(elementType, elem.getClass()), provider);
                                } else {
                                    serializer = findSerializerForClass(serializers, elem.getClass(), provider);
                                }
                                serializers = dynamicSerializers;
                            }
                            // The serializer that was just found is used for this element. Only
                            // later elements read the reloaded cache.
                            serializer.serializeWithType(elem, g, provider, typeSer);
                        }
                    }
                } catch (Exception e) {
                    wrapAndThrow(provider, e, valueArray, i);
                }
            }
        } else {
            final int len = valueArray.size();
            if (len != 0) {
                try {
                    SerializerCache cache = dynamicSerializers;
                    for (; i < len; ++i) {
                        Object elem = valueArray.get(i);
                        if (elem == null) {
                            provider.serializeNull(g);
                        } else {
                            ValueDeserializer<Object> serializer = cache
                                    .serializerFor(elem.getClass());
                            if (serializer == null) {
                                // Not cached yet: look it up, then reload the cache
                                if (elementType.hasGenericTypes()) {
                                    serializer = findSerializerForType(cache, provider.specializeType(elementType, elem.getClass()), provider);
                                } else {
                                    serializer = findSerializerForClass(cache, elem.getClass(), provider);
                                }
                                cache = dynamicSerializers;
                            }
                            serializer.serialize(elem, g, provider);
                        }
                    }
                } catch (Exception e) {
                    wrapAndThrow(provider, e, valueArray, i);
                }
            }
        }
    }

    public ListSerializer(ListSerializer src, PropertyInfo property,
                          TypeSerializer vts, ValueDeserializer<?> valueSerializer)
    {
        super(src, property, vts, valueSerializer);
    }
}
