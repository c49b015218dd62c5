/*
 * Abstract factory for BeanDescription objects. It has one create method per kind of target: keyed
 * values, beans, collections, maps and references. Each takes a config, the type and options, and
 * subclasses supply every method.
 */
package unnamed;

import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.SerializationConfig;
import com.fasterxml.jackson.databind.cfg.MapperConfig;

/**
 * Each create method builds a BeanDescription for one kind of source, given the config, the type
 * and options.
 */
public abstract class ValueFactory
{
  protected ValueFactory() {
  }

  /**
   * createKeyed takes any MapperConfig, while the other methods require either a deserialization
   * or a serialization config.
   */
  public abstract BeanDescription createKeyed(MapperConfig<?> config, JavaType type, Options options);

  public abstract BeanDescription createBean(DeserializationConfig config, JavaType type, Options options);
  public abstract BeanDescription createCollection(DeserializationConfig config, JavaType type, Options options);
  public abstract BeanDescription createMap(DeserializationConfig config, JavaType type, Options options);

  public abstract BeanDescription createReference(SerializationConfig config, JavaType type, Options options);
  /**
   * Empty interface that only marks the options argument; it declares no methods.
   */
  public interface Options {
  }
}
