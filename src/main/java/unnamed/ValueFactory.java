package unnamed;

/**
 * Each create method builds a ValueNode for one kind of source, given the property key and
 * options.
 */
public abstract class ValueFactory
{
  protected ValueFactory() {
  }

  public abstract ValueNode createKeyed(JavaType<?> jsonNode, PropertyMetadata key, Options options);

  public abstract ValueNode createBean(BeanDescription beanDesc, PropertyMetadata key, Options options);
  public abstract ValueNode createCollection(BeanDescription beanDesc, PropertyMetadata key, Options options);
  public abstract ValueNode createMap(BeanDescription beanDesc, PropertyMetadata key, Options options);

  public abstract ValueNode createReference(ValueReference ref, PropertyMetadata key, Options options);
  /**
   * Declares no members and is passed unchanged to every create method.
   */
  public interface Options {
  }
}
