package unnamed;

import java.util.List;

/**
 * Object used as a container for information about properties of a
 * bean. Aggregates various information about properties and builds
 * the handler for them.
 *
 */
public class PropertyBinding
{
  /**
   * Shared zero-length array used when only a type handler exists; it has no elements to change.
   */
  private final static BeanProperty[] EMPTY_PROPERTIES = new BeanProperty[0];

  /*
  /**********************************************************************
  /* Basic configuration
  /**********************************************************************
   */

  /**
   * Owner of the properties; supplies the type of the built handler.
   */
  protected final ValueNode owner;

  /**
   * Lets a handler be built even when there are no properties.
   */
  protected ValueTypeInfo typeHandler;

  /*
  /**********************************************************************
  /* Configuration
  /**********************************************************************
   */

  protected Configuration2 config;

  protected Scope scope;

  protected Object valueHolder;

  /*
  /**********************************************************************
  /* Properties aggregated
  /**********************************************************************
   */

  /**
   * Basic information of all properties bean aggregates
   */
  protected List<BeanProperty> properties;

  /**
   * Additional properties passed on to the built handler.
   */
  protected BeanProperty[] propertyArray;

  
  /**
   * owner must be non-null by the time createDeserializer runs, because owner.getType() is called
   * there.
   */
  public PropertyBinding(ValueNode owner) {
    this.owner = owner;
  }
  
  /*
  /**********************************************************************
  /* Construction of deserializer
  /**********************************************************************
   */

  /**
   * Method called to construct a deserializer for given bean, using
   * aggregated information; returns null if there are neither
   * properties nor a type handler.
   */
  public ValueDeserializer<?> createDeserializer()
  {
    // Null or empty properties with no type handler yield null. Otherwise the list is copied into
    // an array, so later list changes do not reach the built deserializer.
    BeanProperty[] props;
    if (properties == null || properties.isEmpty()) {
      if (typeHandler == null) {
        return null;
      }
      props = EMPTY_PROPERTIES;
    } else {
      props = properties.toArray(new BeanProperty[properties.size()]);
    }
    // propertyArray is passed through unchanged and may be null.
    return new CreatorBasedDeserializer(owner.getType(), this, props, propertyArray);
  }

  /*
  /**********************************************************************
  /* Accessors for constructing
  /**********************************************************************
   */

  public ValueTypeInfo getTypeHandler() { return typeHandler; }

  public ValueNode getOwner() { return owner; }

  public Object getValueHolder() {
    return valueHolder;
  }

  public Scope getScope() {
    return scope;
  }

  public Configuration2 getConfig() {
    return config;
  }
}
