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
   * Shared zero-length array used when only an any-getter exists; it has no elements to change.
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
  protected AnyGetterWriter anyGetter;

  /*
  /**********************************************************************
  /* Configuration
  /**********************************************************************
   */

  protected SerializationConfig config;

  protected ObjectIdWriter objectIdWriter;

  protected Object filterId;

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
  protected BeanPropertyWriter[] filteredProperties;

  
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
   * properties nor an any-getter.
   */
  public JsonSerializer<?> build()
  {
    // Null or empty properties with no any-getter yield null. Otherwise the list is copied into
    // an array, so later list changes do not reach the built serializer.
    BeanPropertyWriter[] props;
    if (properties == null || properties.isEmpty()) {
      if (anyGetter == null) {
        return null;
      }
      props = EMPTY_PROPERTIES;
    } else {
      props = properties.toArray(new BeanPropertyWriter[properties.size()]);
    }
    // filteredProperties is passed through unchanged and may be null.
    return new BeanSerializer(owner.getType(), this, props, filteredProperties);
  }

  /*
  /**********************************************************************
  /* Accessors for constructing
  /**********************************************************************
   */

  public AnyGetterWriter getAnyGetter() { return anyGetter; }

  public BeanDescription getBeanDescription() { return owner; }

  public Object getFilterId() {
    return filterId;
  }

  public ObjectIdWriter getObjectIdWriter() {
    return objectIdWriter;
  }

  public SerializationConfig getConfig() {
    return config;
  }
}
