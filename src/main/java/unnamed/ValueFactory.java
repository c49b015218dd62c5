package unnamed;

import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.SerializationConfig;
import com.fasterxml.jackson.databind.cfg.MapperConfig;

/**
 * Each create method builds a BeanDescription for one kind of source, given the property key and
 * options.
 */
public abstract class ValueFactory
{
  protected ValueFactory() {
  }

  public abstract BeanDescription createKeyed(MapperConfig<?> jsonNode, JavaType key, Options options);

  public abstract BeanDescription createBean(DeserializationConfig beanDesc, JavaType key, Options options);
  public abstract BeanDescription createCollection(DeserializationConfig beanDesc, JavaType key, Options options);
  public abstract BeanDescription createMap(DeserializationConfig beanDesc, JavaType key, Options options);

  public abstract BeanDescription createReference(SerializationConfig ref, JavaType key, Options options);
  /**
   * Declares no members and is passed unchanged to every create method.
   */
  public interface Options {
  }
}
