/*
 * Deserializer whose every deserialize call fails with a mapping exception, so it never produces a
 * value.
 */
package unnamed;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

public class MissingValueDeserializer extends StdDeserializer<Object>
{
  /**
   * Declares Object as the handled type; the property name argument is not kept.
   */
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
