package unnamed;

import java.util.Objects;

/**
 * Property that combines a {@link BeanProperty} with a {@link TypeResolver}
 * that is chained onto unwrapping handlers. New objects are constructed
 * by {@link #rename} calls.
 */
public class ContextualProperty extends BeanProperty
{
  /**
   * Resolver applied to unwrapping handlers and chained when renaming.
   */
  protected final TypeResolver context;

  /*
  /**********************************************************************
  /* Construction, initialization
  /**********************************************************************
   */

  public ContextualProperty(BeanProperty base, TypeResolver context) {
    // The superclass copies the base property's state, and the resolver is kept alongside it.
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
  protected ValueDeserializer<Object> findAndAddDynamic(SerializerCache serializers,
    Class<?> t, DeserializerProvider provider)
      throws JsonMappingException
  {
    ValueDeserializer<Object> ser;
    // With a declared base type, the runtime class t is resolved as a specialization of it rather
    // than on its own.
    if (baseType != null) { // specialize the declared base type first
      ser = provider.findHandlerForType(provider.specializeType(baseType, t), this);
    }
    else {
      ser = provider.findHandlerForClass(t, this);
    }

    TypeResolver ctxt = context;
    ValueDeserializer<Object> ser2 = ser;

    // A handler that unwraps by itself has its own resolver chained after this property's context,
    // so both apply.
    if (ser2 instanceof UnwrappingBeanSerializer) {
      TypeResolver c = ((UnwrappingBeanSerializer) ser2).unwrapper;
      ctxt = new TypeResolver.Chained(ctxt, c);
    }
    ValueDeserializer<Object> ser3 = ser2.unwrapping(ctxt);
    // newWith returns a new cache, which is stored back so later values of class t skip the
    // lookup.
    dynamicHandlers = dynamicHandlers.newWith(t, ser3);
    return ser3;
  }

  @Override
  public void assignHandler(ValueDeserializer<Object> ser)
  {
    super.assignHandler(ser);
    // The handler may still be null after super; only a non-null one is wrapped with the context.
    if (handler != null) {
      TypeResolver ctxt = context;
      if (handler instanceof UnwrappingBeanSerializer) {
        TypeResolver c = ((UnwrappingBeanSerializer) handler).unwrapper;
        ctxt = new TypeResolver.Chained(ctxt, c);
      }
      handler = handler.unwrapping(ctxt);
    }
  }

  /*
  /**********************************************************************
  /* Serialization
  /**********************************************************************
   */
  
  @Override
  public void serializeAsField(Object bean, JsonGenerator jgen,
      DeserializerProvider provider) throws Exception
  {
    Object value = get(bean);
    // Null values write nothing
    if (value == null) {
      // Null values skip the field entirely, including its name.
      return;
    }
    ValueDeserializer<Object> ser = handler;
    if (ser == null) {
      Class<?> cls = value.getClass();
      SerializerCache serializers = dynamicHandlers;
      ser = serializers.handlerFor(cls);
      if (ser == null) { // not yet - need to dynamically resolve
        ser = findAndAddDynamic(serializers, cls, provider);
      }
    }
    Object suppressableValue = this.suppressableValue;
    if (suppressableValue != null) {
      // MARKER_FOR_EMPTY suppresses the field when the handler reports the value empty; any other
      // marker suppresses on equals().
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
      checkSelfReference(ser);
    }

    // First: write key, unless the handler unwraps
    Objects.requireNonNull(ser);
    // An unwrapping handler writes its properties into the enclosing object, so no field name is
    // written for it.
    if (!(ser instanceof UnwrappingBeanSerializer)) {
      jgen.writeFieldName(name);

    }
    TypeSerializer typeSer = typeSerializer;
    if (typeSer == null) {
      ser.write(value, jgen, provider);
    } else {
      ser.writeWithType(value, jgen, provider, typeSer);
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
  public BeanProperty rename(TypeResolver newName)
  {
    // The new name transformer is chained before the existing context, so later unwrapping applies
    // both.
    String n = newName.transform(name.getValue());
    TypeResolver ctxt = context;
    TypeResolver ctxt2 = new TypeResolver.Chained(newName, ctxt);
    return new ContextualProperty(this, ctxt2, new SerializedString(n));
  }

  /**
   * Private copy constructor, reached only from rename().
   */
  private ContextualProperty(ContextualProperty src, TypeResolver context,
      SerializedString newName) {
    super(src, newName);
    this.context = context;
  }
}
