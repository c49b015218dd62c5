/*
 * Writes a Collection of Strings as a JSON array, either directly with writeString or through a
 * custom value serializer chosen in createContextual. createContextual looks for a content
 * serializer in the property's annotations, then falls back to the configured or default String
 * serializer, and keeps it only when it is not the default one. Serialization then branches on
 * whether that serializer is null. Both branches write nulls through the provider and wrap errors
 * with the index of the failing element.
 */
package unnamed;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JacksonStdImpl;
import com.fasterxml.jackson.databind.introspect.AnnotatedMember;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;
import com.fasterxml.jackson.databind.ser.ContextualSerializer;
import java.io.IOException;
import java.util.Collection;

/**
 * Serializer for collections of Strings.
 */
@JacksonStdImpl
public class StringCollectionSerializer
    extends CollectionSerializerBase
    implements ContextualSerializer
{
    /**
     * Shared blueprint with no custom value serializer; contextual copies are derived from it.
     */
    public final static StringCollectionSerializer INSTANCE = new StringCollectionSerializer();

    /**
     * Value serializer to use, if NOT the "standard" one
     * (if it is, value is `null`).
     */
    protected final JsonSerializer<String> valueSerializer;

    /**
     * Constructor used for creating "blueprint" instances.
     */
    protected StringCollectionSerializer()
    {
        super(Collection.class);
        valueSerializer = null;
    }

    /**
     * Constructor called when creating contextual blueprint
     */
    protected StringCollectionSerializer(JsonSerializer<?> vs) {
        super(Collection.class);
        valueSerializer = (JsonSerializer<String>) vs;
    }

    /*
    ///////////////////////////////////////////
    // Contextualized instance creation
    ///////////////////////////////////////////
     */

    @Override
    public JsonSerializer<?> createContextual(SerializerProvider provider, BeanProperty property)
        throws JsonMappingException
    {
        JsonSerializer<?> ser = null;
        // First: if we have a property, may have property-annotation overrides
        if (property != null) {
            AnnotatedMember m = property.getMember();
            if (m != null) {
                // A content serializer named by an annotation on the property wins over the
                // instance's own value serializer.
                Object serDef = provider.getAnnotationIntrospector().findContentSerializer(m);
                if (serDef != null) {
                    ser = provider.serializerInstance(m, serDef);
                }
            }
        }
        // Converter-based wrapping is applied to whichever serializer was picked, the annotated
        // one or the current valueSerializer.
        ser = findConvertingContentSerializer(provider, property,
                ser == null ? valueSerializer : ser);
        if (ser == null) {
            // Nothing has been chosen yet, so the provider's String serializer is looked up for
            // this property.
            ser = provider.findValueSerializer(String.class, property);
        } else if (ser instanceof ContextualSerializer) {
            // A chosen serializer that is itself contextual is resolved against the same property.
            ser = ((ContextualSerializer) ser).createContextual(provider, property);
        }
        // If the default one, do NOT bother storing...
        if (isDefaultSerializer(ser)) {
            // Null marks the default serializer, which lets serialize take the plain writeString
            // path.
            ser = null;
        }
        if (ser == valueSerializer) { // no change? best bail out
            // Returning this avoids a new instance when the resolved serializer equals the current
            // one, including when both are null.
            return this;
        }
        return new StringCollectionSerializer(ser);
    }

    /*
    ///////////////////////////////////////////
    // Actual serialization
    ///////////////////////////////////////////
     */

    @Override
    public void serialize(Object value0, JsonGenerator gen, SerializerProvider provider)
        throws IOException, JsonGenerationException
    {
        Collection<String> value = (Collection<String>) value0;
        // With WRITE_SINGLE_ELEM_ARRAYS_UNWRAPPED enabled, a one-element collection is written
        // without brackets, so ["a"] comes out as "a".
        if ((value.size() == 1)
                && provider.isEnabled(SerializationFeature.WRITE_SINGLE_ELEM_ARRAYS_UNWRAPPED)
        ) {
            if (valueSerializer == null) {
                serializeContents(value, gen, provider);
            } else {
                serializeUsingValueSerializer(value, gen, provider);
            }
            return;
        }
        gen.writeStartArray();
        if (valueSerializer == null) {
            serializeContents(value, gen, provider);
        } else {
            serializeUsingValueSerializer(value, gen, provider);
        }
        gen.writeEndArray();
    }

    @Override
    public void serializeWithType(Object value0, JsonGenerator gen, SerializerProvider provider,
            TypeSerializer typeSer) throws IOException, JsonProcessingException
    {
        Collection<String> value = (Collection<String>) value0;
        // The type serializer writes its own array prefix, so there is no writeStartArray here and
        // the single-element unwrapping does not apply.
        typeSer.writeTypePrefixForArray(value, gen);
        if (valueSerializer == null) {
            serializeContents(value, gen, provider);
        } else {
            serializeUsingValueSerializer(value, gen, provider);
        }
        typeSer.writeTypeSuffixForArray(value, gen);
    }

    private final void serializeContents(Collection<String> value, JsonGenerator gen, SerializerProvider provider)
        throws IOException, JsonGenerationException
    {
        // This guard makes the plain path still honour a custom serializer if one is set when it
        // is called.
        if (valueSerializer != null) {
            serializeUsingValueSerializer(value, gen, provider);
            return;
        }
        // i counts the elements written so far and rises only after a successful write, so on
        // failure it is the index of the element that threw, for example 2 for the third element.
        int i = 0;
        for (String str : value) {
            try {
                if (str == null) {
                    // Null elements never reach writeString; the provider writes them with its
                    // null serializer.
                    provider.defaultSerializeNull(gen);
                } else {
                    gen.writeString(str);
                }
                ++i;
            } catch (Exception e) {
                wrapAndThrow(provider, e, value, i);
            }
        }
    }

    private void serializeUsingValueSerializer(Collection<String> value, JsonGenerator gen,
            SerializerProvider provider)
        throws IOException, JsonGenerationException
    {
        JsonSerializer<String> ser = valueSerializer;
        int i = 0;
        for (String str : value) {
            try {
                if (str == null) {
                    provider.defaultSerializeNull(gen);
                } else {
                    // Nulls are kept from the custom serializer too, so it only sees non-null
                    // Strings.
                    ser.serialize(str, gen, provider);
                }
                ++i;
            } catch (Exception e) {
                wrapAndThrow(provider, e, value, i);
            }
        }
    }
}
