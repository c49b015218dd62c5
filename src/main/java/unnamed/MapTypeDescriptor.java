package unnamed;

/**
 * Each with-method returns a new descriptor and leaves this one unchanged, carrying the key type
 * and content type separately.
 */
public final class MapTypeDescriptor extends TypeDescriptorBase
{
    private MapTypeDescriptor(Class<?> valueClass, PropertyMetadata keyType,
            PropertyMetadata valueType,
            Object valueTypeHandler, Object typeValue,
            boolean skipRawClassInit)
    {
        super(valueClass, keyType, valueType, valueTypeHandler, typeValue, skipRawClassInit);
    }

    public static MapTypeDescriptor construct(Class<?> rawCls,
            PropertyMetadata keyType, PropertyMetadata valueType)
    {
        // Starts without handlers or a value, and with raw-class initialisation enabled.
        return new MapTypeDescriptor(rawCls, keyType, valueType, null, null, false);
    }

    /*
    /**********************************************************
    /* Overrides
    /**********************************************************
     */

    @Override
    public PropertyMetadata withContentClass(Class<?> contentCls) {
        // Same raw class means nothing changes, so the current instance is returned and no copy is
        // made.
        if (contentCls == contentType.getRawClass()) {
            return this;
        }
        // Only the content type is replaced; the key type, handlers and static flag carry over.
        return new MapTypeDescriptor(rawClass, keyType, contentType.withClass(contentCls),
                type, value, asStatic);
    }

    @Override
    public PropertyMetadata withContentTypeHandler(Class<?> handlerCls) {
        if (handlerCls == contentType.getRawClass()) {
            return this;
        }
        return new MapTypeDescriptor(rawClass, keyType,
                contentType.withTypeHandler(handlerCls), type, value, asStatic);
    }

    @Override
    public PropertyMetadata withKeyClass(Class<?> contentCls) {
        // Same short-circuit as for content: an unchanged key class returns this instance.
        if (contentCls == keyType.getRawClass()) {
            return this;
        }
        return new MapTypeDescriptor(rawClass, keyType.withClass(contentCls), contentType, type, value, asStatic);
    }

    public PropertyMetadata withKeyTypeHandler(Class<?> handlerCls) {
        if (handlerCls == keyType.getRawClass()) {
            return this;
        }
        return new MapTypeDescriptor(rawClass, keyType.withTypeHandler(handlerCls), contentType, type, value, asStatic);
    }

    /**
     * The handler and value variants always allocate, even when the argument matches what is
     * already stored.
     */
    @Override
    public MapTypeDescriptor withContentValueHandler(Object h) {
        return new MapTypeDescriptor(rawClass,
                keyType, contentType.withValueHandler(h), type, value, asStatic);
    }

    @Override
    public MapTypeDescriptor withContentTypeValue(Object h) {
        return new MapTypeDescriptor(rawClass,
                keyType, contentType.withValue(h), type, value, asStatic);
    }

    @Override
    public MapTypeDescriptor withKeyValueHandler(Object h) {
        return new MapTypeDescriptor(rawClass,
                keyType.withValue(h), contentType, type, value, asStatic);
    }

    @Override
    public MapTypeDescriptor withValueHandler(Object h) {
        return new MapTypeDescriptor(rawClass,
                keyType, contentType, type, h, asStatic);
    }

    @Override
    public MapTypeDescriptor withValue(Object h) {
        return new MapTypeDescriptor(rawClass,
                keyType, contentType, h, value, asStatic);
    }

    @Override
    protected PropertyMetadata withClassInternal(Class<?> rawClass) {
        return new MapTypeDescriptor(rawClass,
                keyType, contentType, type, value, asStatic);
    }

    /*
    /**********************************************************
    /* Standard methods
    /**********************************************************
     */

    @Override
    public String toString()
    {
        StringBuilder sb = ProfileListUtils.startDescription("[map type; class ");
        ProfileListUtils.appendClassName(rawClass, sb, ", ");
        // The output ends with the key type, an arrow and the content type, closed by a bracket.
        return sb.append(keyType).append(" -> ").append(contentType).append("]").toString();
    }
}
