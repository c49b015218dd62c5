/*
 * Bean property writer that serializes its value through an unwrapping serializer built with a
 * name transformer, so the value's fields are written into the enclosing object under transformed
 * names. A serializer either comes from assignSerializer or is resolved per runtime class in
 * _findAndAddDynamic and cached in _dynamicSerializers. On both paths, when the resolved
 * serializer is an UnwrappingBeanSerializer, its own unwrapper is chained with this property's
 * context. serializeAsField uses the assigned serializer when present and otherwise the cache,
 * filling the cache on a miss. rename returns a copy whose context puts the new transformer in
 * front of the old one.
 */
package unnamed;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.io.SerializedString;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;
import com.fasterxml.jackson.databind.ser.BeanPropertyWriter;
import com.fasterxml.jackson.databind.ser.impl.PropertySerializerMap;
import com.fasterxml.jackson.databind.util.NameTransformer;
import java.util.Objects;

/**
 * Property that combines a {@link BeanPropertyWriter} with a {@link NameTransformer}
 * that is chained onto unwrapping handlers. New objects are constructed
 * by {@link #rename} calls.
 */
public class ContextualProperty extends BeanPropertyWriter
{
  /**
   * Resolver applied to unwrapping handlers and chained when renaming.
   */
  protected final NameTransformer context;

  /*
  /**********************************************************************
  /* Construction, initialization
  /**********************************************************************
   */

  public ContextualProperty(BeanPropertyWriter base, NameTransformer context) {
    super(base);
    this.context = context;
  }

  /*
  /******************************************************************
  /* Overriding implementation
  /***************************************************************
  */

  @SuppressWarnings("unchecked")
  @Override
  protected JsonSerializer<Object> _findAndAddDynamic(PropertySerializerMap serializers,
    Class<?> t, SerializerProvider provider)
      throws JsonMappingException
  {
    JsonSerializer<Object> ser;
    // Specializing the declared base type with the runtime class keeps the declaration's type
    // parameters in the lookup, rather than looking up the bare class.
    if (_nonTrivialBaseType != null) { // specialize the declared base type first
      ser = provider.findValueSerializer(provider.constructSpecializedType(_nonTrivialBaseType, t), this);
    }
    else {
      ser = provider.findValueSerializer(t, this);
    }

    NameTransformer ctxt = context;

    // Chained(ctxt, c) applies c first and then ctxt. For example, if c adds the prefix "inner_"
    // and ctxt adds "outer_", field x is written as "outer_inner_x".
    if (ser instanceof UnwrappingBeanSerializer) {
      NameTransformer c = ((UnwrappingBeanSerializer) ser).unwrapper;
      ctxt = new NameTransformer.Chained(ctxt, c);
    }
    ser = ser.unwrappingSerializer(ctxt);
    // The map returned by newWith is stored back, so the next value of the same class is found by
    // serializerFor in serializeAsField and skips this lookup.
    _dynamicSerializers = _dynamicSerializers.newWith(t, ser);
    return ser;
  }

  @Override
  public void assignSerializer(JsonSerializer<Object> ser)
  {
    super.assignSerializer(ser);
    // The superclass may leave _serializer null, and the unwrapping wrap is applied only once a
    // serializer is set.
    if (_serializer != null) {
      NameTransformer ctxt = context;
      if (_serializer instanceof UnwrappingBeanSerializer) {
        NameTransformer c = ((UnwrappingBeanSerializer) _serializer).unwrapper;
        ctxt = new NameTransformer.Chained(ctxt, c);
      }
      _serializer = _serializer.unwrappingSerializer(ctxt);
    }
  }

  /*
  /**********************************************************************
  /* Serialization
  /**********************************************************************
   */
  
  @Override
  public void serializeAsField(Object bean, JsonGenerator jgen,
      SerializerProvider provider) throws Exception
  {
    Object value = get(bean);
    // Null values write nothing
    if (value == null) {
      return;
    }
    JsonSerializer<Object> ser = _serializer;
    // No assigned serializer means resolution by the value's runtime class, first from the cache
    // and then dynamically.
    if (ser == null) {
      Class<?> cls = value.getClass();
      PropertySerializerMap serializers = _dynamicSerializers;
      ser = serializers.serializerFor(cls);
      if (ser == null) { // not yet - need to dynamically resolve
        ser = _findAndAddDynamic(serializers, cls, provider);
      }
    }
    Object suppressableValue = this._suppressableValue;
    if (suppressableValue != null) {
      // MARKER_FOR_EMPTY skips values the serializer reports as empty, such as a zero-size
      // collection under CollectionSerializerBase. Any other non-null marker skips values equal to
      // it.
      if (MARKER_FOR_EMPTY == suppressableValue) {
        if (ser.isEmpty(value)) {
          return;
        }
      } else { // otherwise, just compare equality
        if (suppressableValue.equals(value)) {
          return;
        }
      }
    }

    // For non-nulls: simple check for direct cycles
    if (value == bean) {
      _handleSelfReference(bean, ser);
    }

    // First: write key, unless the handler unwraps
    Objects.requireNonNull(ser);
    // An unwrapping serializer writes its fields straight into the enclosing object, so the
    // property name is written only for other serializers.
    if (!(ser instanceof UnwrappingBeanSerializer)) {
      jgen.writeFieldName(_name);

    }
    TypeSerializer typeSer = _typeSerializer;
    // With a type serializer present, type information is written together with the value.
    if (typeSer == null) {
      ser.serialize(value, jgen, provider);
    } else {
      ser.serializeWithType(value, jgen, provider, typeSer);
    }
  }

  /*
  /**********************************************************************
  /* Helper methods
  /**********************************************************************
   */

  /**
   * Method that can be called to create new instance with a name
   * transformed.
   */
  @Override
  public BeanPropertyWriter rename(NameTransformer newName)
  {
    String n = newName.transform(_name.getValue());
    // Property contents are named by context first and then by newName. The property's own name n
    // gets only newName.
    NameTransformer ctxt = new NameTransformer.Chained(newName, context);
    return new ContextualProperty(this, ctxt, new SerializedString(n));
  }

  /**
   * Copy constructor for rename. It takes the source's settings with the new name and replaces
   * only the transformer.
   */
  private ContextualProperty(ContextualProperty src, NameTransformer context,
      SerializedString newName) {
    super(src, newName);
    this.context = context;
  }
}
