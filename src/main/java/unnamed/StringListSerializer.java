package unnamed;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JacksonStdImpl;
import com.fasterxml.jackson.databind.introspect.AnnotatedMember;
import com.fasterxml.jackson.databind.jsonFormatVisitors.JsonArrayFormatVisitor;
import com.fasterxml.jackson.databind.jsonFormatVisitors.JsonFormatTypes;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;
import com.fasterxml.jackson.databind.ser.ContextualSerializer;
import com.fasterxml.jackson.databind.ser.std.StaticListSerializerBase;
import java.io.IOException;
import java.util.List;

/**
 * Special serializer that can optimize serialization of String Lists.
 */
@SuppressWarnings("unchecked")
@JacksonStdImpl
public final class StringListSerializer extends StaticListSerializerBase implements ContextualSerializer
{
    /**
     * Shared instance with no custom element serializer, so elements use the default path.
     */
    public final static StringListSerializer instance = new StringListSerializer();

    /* Custom serializer to use for the elements, if any. */

    protected final JsonSerializer<String> _serializer;

    protected StringListSerializer() {
        super(List.class);
        _serializer = null;
    }

    public StringListSerializer(JsonSerializer<?> ser) {
        super(List.class);
        _serializer = (JsonSerializer<String>) ser;
    }

    /**
     * Each element is described as a JSON string.
     */
    @Override
    protected JsonNode contentSchema() {
        return createSchemaNode("string", true);
    }

    @Override
    protected void acceptContentVisitor(JsonArrayFormatVisitor visitor) throws JsonMappingException {
        visitor.itemsFormat(JsonFormatTypes.STRING);
    }

    /**
     * Order of choice: a serializer from the property's annotation, then the existing one, then
     * the base class adjustment, then the default String serializer.
     */
    @Override
    public JsonSerializer<?> createContextual(SerializerProvider serializers,
            BeanProperty property) throws JsonMappingException
    {
        JsonSerializer<?> ser = null;
        if(property != null) {
            AnnotatedMember m = property.getMember();
            if (m != null) {
                Object serDef = serializers.getAnnotationIntrospector().findContentSerializer(m);
                if (serDef != null) {
                    ser = serializers.serializerInstance(m, serDef);
                }
            }
        }
        if (ser == null) {
            ser = _serializer;
        }
        // the base class may adjust the serializer for the property
        ser = findConvertingContentSerializer(serializers, property, ser);
        if (ser == null) {
            ser = serializers.findValueSerializer(String.class, property);
        } else if (ser instanceof ContextualSerializer) { // if it's a 'resolving' serializer, must resolve:
            ser = ((ContextualSerializer)ser).createContextual(serializers, property);
        }
        // When isDefaultSerializer accepts the result, it is dropped so elements take the default write path.
        if(isDefaultSerializer(ser)) {
            ser = null;
        }
        // Returning this when nothing changed avoids a new instance on each resolution.
        if(ser == _serializer){
            return this;
        }
        return new StringListSerializer(ser);
    }

    @Override
    public void serialize(Object value, JsonGenerator gen, SerializerProvider provider)
            throws IOException, JsonGenerationException
    {
        List<String> list = (List<String>) value;
        final int len = list.size();
        // With WRITE_SINGLE_ELEM_ARRAYS_UNWRAPPED enabled, a one-element list is written bare,
        // without array start and end. For example, ["a"] becomes "a".
        if (len == 1 && provider.isEnabled(SerializationFeature.WRITE_SINGLE_ELEM_ARRAYS_UNWRAPPED)) {
            if (_serializer == null) {
                writeContentsDefault(list, gen, provider, 1);
            } else {
                writeContentsCustom(list, gen, provider, 1);
            }
            return;
        }
        gen.writeStartArray();
        if (_serializer == null) {
            writeContentsDefault(list, gen, provider, len);
        } else {
            writeContentsCustom(list, gen, provider, len);
        }
        gen.writeEndArray();
    }

    @Override
    public void serializeWithType(Object value, JsonGenerator gen, SerializerProvider provider, TypeSerializer typeSer)
            throws IOException, JsonProcessingException
    {
        List<String> list = (List<String>)value;
        final int len = list.size();
        // The type serializer writes the surrounding prefix and suffix here, in place of the array start and end.
        typeSer.writeTypePrefixForArray(list, gen);
        if (_serializer == null) {
            writeContentsDefault(list, gen, provider, len);
        } else {
            writeContentsCustom(list, gen, provider, len);
        }
        typeSer.writeTypeSuffixForArray(list, gen);
    }

    private final void writeContentsDefault(List<String> list, JsonGenerator gen,  SerializerProvider provider, int len)
            throws IOException, JsonGenerationException
    {
        for (int i = 0; i < len; ++i) {
            // The try is per element, so one failure is reported through wrapAndThrow with its index, and the
            // loop then goes on.
            try {
                String str = list.get(i);
                if (str == null) {
                    // Null elements always go through provider.defaultSerializeNull and never through a string write.
                    provider.defaultSerializeNull(gen);
                } else {
                    gen.writeString(str);
                }
            } catch (Exception e) {
                wrapAndThrow(provider, e, list, i);
            }
        }
    }

    private final void writeContentsCustom(List<String> list, JsonGenerator gen,  SerializerProvider provider, int len)
            throws IOException, JsonGenerationException
    {
        int i = 0;
        // One try covers the whole loop, so the first failure ends it; i still holds the failing
        // index for wrapAndThrow.
        try {
            JsonSerializer<String> serializer = _serializer;

            for (; i < len; ++i) {
                String str = list.get(i);
                if (str == null) {
                    provider.defaultSerializeNull(gen);
                } else {
                    serializer.serialize(str, gen, provider);
                }
            }
        } catch (Exception e) {
            wrapAndThrow(provider, e, list, i);
        }
    }
}
