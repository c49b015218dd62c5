/*
 * Declares how serializers are looked up. Implementations find a value serializer for a Java type
 * through a provider, find a type serializer for a base type under a configuration, and resolve an
 * existing serializer against a configuration. Any of the three may throw JsonMappingException.
 */
package unnamed;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializationConfig;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;

public abstract class AbstractSerializerFactory
{
    public abstract JsonSerializer<Object> findSerializer(
            SerializerProvider prov, JavaType type) throws JsonMappingException;

    public abstract TypeSerializer findTypeSerializer(SerializationConfig config,
                                                      JavaType baseType) throws JsonMappingException;

    public abstract JsonSerializer<Object> resolveSerializer(
            SerializationConfig config, JavaType type, JsonSerializer<Object> serializer)
            throws JsonMappingException;
}
