package unnamed;

import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializationConfig;
import com.fasterxml.jackson.databind.ser.AnyGetterWriter;
import com.fasterxml.jackson.databind.ser.BeanPropertyWriter;
import com.fasterxml.jackson.databind.ser.BeanSerializer;
import com.fasterxml.jackson.databind.ser.BeanSerializerBuilder;
import com.fasterxml.jackson.databind.ser.impl.ObjectIdWriter;
import java.util.List;

/**
 * Object used as a container for information about properties of a
 * bean. Aggregates various information about properties and builds
 * the handler for them.
 *
 */
public class PropertyBinding extends BeanSerializerBuilder
{
  /**
   * Shared zero-length array used when only a type handler exists; it has no elements to change.
   */
  private final static BeanPropertyWriter[] EMPTY_PROPERTIES = new BeanPropertyWriter[0];

  /*
  /**********************************************************************
  /* Basic configuration
  /**********************************************************************
   */

  /**
   * Owner of the properties; supplies the type of the built handler.
   */
  protected final BeanDescription owner;

  /**
   * Lets a handler be built even when there are no properties.
   */
  protected AnyGetterWriter typeHandler;

  /*
  /**********************************************************************
  /* Configuration
  /**********************************************************************
   */

  protected SerializationConfig config;

  protected ObjectIdWriter scope;

  protected Object valueHolder;

  /*
  /**********************************************************************
  /* Properties aggregated
  /**********************************************************************
   */

  /**
   * Basic information of all properties bean aggregates
   */
  protected List<BeanPropertyWriter> properties;

  /**
   * Additional properties passed on to the built handler.
   */
  protected BeanPropertyWriter[] propertyArray;

  
  /**
   * owner must be non-null by the time build runs, because owner.getType() is called
   * there.
   */
  public PropertyBinding(BeanDescription owner) {
    super(owner);
    this.owner = owner;
  }
  
  /*
  /**********************************************************************
  /* Construction of serializer
  /**********************************************************************
   */

  /**
   * Method called to construct a serializer for given bean, using
   * aggregated information; returns null if there are neither
   * properties nor a type handler.
   */
  public JsonSerializer<?> build()
  {
    // Null or empty properties with no type handler yield null. Otherwise the list is copied into
    // an array, so later list changes do not reach the built serializer.
    BeanPropertyWriter[] props;
    if (properties == null || properties.isEmpty()) {
      if (typeHandler == null) {
        return null;
      }
      props = EMPTY_PROPERTIES;
    } else {
      props = properties.toArray(new BeanPropertyWriter[properties.size()]);
    }
    // propertyArray is passed through unchanged and may be null.
    return new BeanSerializer(owner.getType(), this, props, propertyArray);
  }

  /*
  /**********************************************************************
  /* Accessors for constructing
  /**********************************************************************
   */

  public AnyGetterWriter getAnyGetter() { return typeHandler; }

  public BeanDescription getBeanDescription() { return owner; }

  public Object getFilterId() {
    return valueHolder;
  }

  public ObjectIdWriter getObjectIdWriter() {
    return scope;
  }

  public SerializationConfig getConfig() {
    return config;
  }
}
