/*
 * Serializes a bean's properties into the enclosing JSON object rather than as an object of its
 * own. Property names pass through the NameTransformer given to the base class. Each variant
 * factory (for a new unwrapper, for ignored names or for an object id writer) returns another
 * UnwrappingBeanSerializer carrying the same unwrapper field, so derived serializers keep
 * unwrapping.
 */
package unnamed;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.impl.ObjectIdWriter;
import com.fasterxml.jackson.databind.ser.std.BeanSerializerBase;
import com.fasterxml.jackson.databind.util.NameTransformer;
import java.io.IOException;

public class UnwrappingBeanSerializer
        extends BeanSerializerBase
{
    /**
     * Copied by both copy constructors, so variants built from this serializer keep the same
     * transformer.
     */
    protected final NameTransformer unwrapper;

    public UnwrappingBeanSerializer(BeanSerializerBase src, NameTransformer unwrapper)
    {
        super(src, unwrapper);
        this.unwrapper = unwrapper;
    }

    /*
    ///////////////////////////////////////////////////////////
    // Life-cycle
    ///////////////////////////////////////////////////////////
     */

    @Override
    public JsonSerializer<Object> unwrappingSerializer(NameTransformer unwrapper) {
        // Builds a further unwrapping serializer from this one with the given transformer.
        return new UnwrappingBeanSerializer(this, unwrapper);
    }

    @Override
    protected BeanSerializerBase withIgnorals(String[] toIgnore) {
        return new UnwrappingBeanSerializer(this, toIgnore);
    }

    // Writes the bean's properties inline, without start/end object markers of its own
    @Override
    public final void serialize(Object bean, JsonGenerator jgen, SerializerProvider provider)
        throws IOException, JsonGenerationException
    {
        // A non-null _objectIdWriter takes precedence over _propertyFilterId; exactly one of
        // _serializeWithObjectId, serializeFieldsFiltered or serializeFields runs per call.
        if (_objectIdWriter != null) {
            // The false argument tells the base method not to write object start and end markers,
            // which keeps the output inline.
            _serializeWithObjectId(bean, jgen, provider, false);
            return;
        }

        if (_propertyFilterId != null) {
            serializeFieldsFiltered(bean, jgen, provider);
        } else {
            serializeFields(bean, jgen, provider);
        }
    }

    @Override
    protected BeanSerializerBase asArraySerializer() {
        // Returns itself, so this serializer is never swapped for an array-shaped one.
        return this;
    }

    /*
    ///////////////////////////////////////////////////////////
    // Misc overrides
    ///////////////////////////////////////////////////////////
     */

    @Override
    public String toString() {
        // Example: for unnamed.ProfileRecord this gives "UnwrappingBeanSerializer for
        // unnamed.ProfileRecord".
        return Strings.newBuilder("UnwrappingBeanSerializer for ").append(handledType().getName()).toString();
    }

    @Override
    public BeanSerializerBase withObjectIdWriter(ObjectIdWriter toWrap) {
        return new UnwrappingBeanSerializer(this, toWrap);
    }

    public UnwrappingBeanSerializer(UnwrappingBeanSerializer src, ObjectIdWriter objectIdWriter)
    {
        super(src, objectIdWriter);
        // The base constructor here takes no transformer, so the field is copied from src.
        unwrapper = src.unwrapper;
    }

    protected UnwrappingBeanSerializer(UnwrappingBeanSerializer src, String[] toIgnore)
    {
        super(src, toIgnore);
        // Same as the object id copy: the ignorals copy keeps src's transformer.
        unwrapper = src.unwrapper;
    }
}
