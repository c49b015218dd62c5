package unnamed;

/**
 * Implementations find and resolve serializers for a JavaType, and each method may throw
 * JsonMappingException.
 */
public abstract class AbstractSerializerFactory
{
    public abstract JsonSerializer<Object> findSerializer(
            SerializerProvider prov, JavaType expertedType) throws JsonMappingException;

    public abstract TypeSerializer findTypeDeserializer(SerializationConfig baseType,
                                                        JavaType property) throws JsonMappingException;

    public abstract JsonSerializer<Object> resolveSerializer(
            SerializationConfig deserType, JavaType containerType, JsonSerializer<Object> serializer)
            throws JsonMappingException;
}
