package unnamed;

/**
 * Placeholder that never yields a value: every deserialize call fails with a mapping exception.
 */
public class MissingValueDeserializer extends BaseDeserializer<Object>
{
  public MissingValueDeserializer(String missingPropertyName) {
    super(Object.class);
  }

  @Override
  public Object deserialize(JsonParser p, DeserializationContext ctxt) throws JsonMappingException
  {
    // No value deserializer was assigned, so deserialization always fails
    throw ctxt.mappingException("No _valueDeserializer assigned");
  }
}
