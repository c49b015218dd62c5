package unnamed;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.type.MapLikeType;

/**
 * Each with-method returns a new descriptor and leaves this one unchanged, carrying the key type
 * and content type separately.
 */
public final class MapTypeDescriptor extends MapLikeType
{
    private MapTypeDescriptor(Class<?> valueClass, JavaType keyType,
            JavaType valueType,
            Object valueTypeHandler, Object typeValue,
            boolean skipRawClassInit)
    {
        super(valueClass, keyType, valueType, valueTypeHandler, typeValue, skipRawClassInit);
    }

    public static MapTypeDescriptor construct(Class<?> rawCls,
            JavaType keyType, JavaType valueType)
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
    public JavaType narrowContentsBy(Class<?> contentCls) {
        // Same raw class means nothing changes, so the current instance is returned and no copy is
        // made.
        if (contentCls == _valueType.getRawClass()) {
            return this;
        }
        // Only the content type is replaced; the key type, handlers and static flag carry over.
        return new MapTypeDescriptor(_class, _keyType, _valueType.narrowBy(contentCls),
                _valueHandler, _typeHandler, _asStatic);
    }

    @Override
    public JavaType widenContentsBy(Class<?> handlerCls) {
        if (handlerCls == _valueType.getRawClass()) {
            return this;
        }
        return new MapTypeDescriptor(_class, _keyType,
                _valueType.widenBy(handlerCls), _valueHandler, _typeHandler, _asStatic);
    }

    @Override
    public JavaType narrowKey(Class<?> contentCls) {
        // Same short-circuit as for content: an unchanged key class returns this instance.
        if (contentCls == _keyType.getRawClass()) {
            return this;
        }
        return new MapTypeDescriptor(_class, _keyType.narrowBy(contentCls), _valueType, _valueHandler, _typeHandler, _asStatic);
    }

    public JavaType widenKey(Class<?> handlerCls) {
        if (handlerCls == _keyType.getRawClass()) {
            return this;
        }
        return new MapTypeDescriptor(_class, _keyType.widenBy(handlerCls), _valueType, _valueHandler, _typeHandler, _asStatic);
    }

    /**
     * The handler and value variants always allocate, even when the argument matches what is
     * already stored.
     */
    @Override
    public MapTypeDescriptor withContentValueHandler(Object h) {
        return new MapTypeDescriptor(_class,
                _keyType, _valueType.withValueHandler(h), _valueHandler, _typeHandler, _asStatic);
    }

    @Override
    public MapTypeDescriptor withContentTypeHandler(Object h) {
        return new MapTypeDescriptor(_class,
                _keyType, _valueType.withTypeHandler(h), _valueHandler, _typeHandler, _asStatic);
    }

    @Override
    public MapTypeDescriptor withKeyValueHandler(Object h) {
        return new MapTypeDescriptor(_class,
                _keyType.withValueHandler(h), _valueType, _valueHandler, _typeHandler, _asStatic);
    }

    @Override
    public MapTypeDescriptor withTypeHandler(Object h) {
        return new MapTypeDescriptor(_class,
                _keyType, _valueType, _valueHandler, h, _asStatic);
    }

    @Override
    public MapTypeDescriptor withValueHandler(Object h) {
        return new MapTypeDescriptor(_class,
                _keyType, _valueType, h, _typeHandler, _asStatic);
    }

    @Override
    protected JavaType _narrow(Class<?> rawClass) {
        return new MapTypeDescriptor(rawClass,
                _keyType, _valueType, _valueHandler, _typeHandler, _asStatic);
    }

    /*
    /**********************************************************
    /* Standard methods
    /**********************************************************
     */

    @Override
    public String toString()
    {
        StringBuilder sb = Strings.newBuilder("[map type; class ");
        Strings.appendClassName(_class, sb, ", ");
        // The output ends with the key type, an arrow and the content type, closed by a bracket.
        return sb.append(_keyType).append(" -> ").append(_valueType).append("]").toString();
    }
}
