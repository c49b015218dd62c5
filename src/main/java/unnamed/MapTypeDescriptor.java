/*
 * Describes a map-like Java type to Jackson: its raw class, key type and value type, plus a value
 * handler, a type handler and a static flag. Fields are never changed in place, so every
 * narrowing, widening or handler change builds a new descriptor. The narrow and widen methods
 * return this when the requested class already matches.
 */
package unnamed;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.type.MapLikeType;

public final class MapTypeDescriptor extends MapLikeType
{
    private MapTypeDescriptor(Class<?> mapType, JavaType keyType,
            JavaType valueType,
            Object valueHandler, Object typeHandler,
            boolean asStatic)
    {
        super(mapType, keyType, valueType, valueHandler, typeHandler, asStatic);
    }

    /**
     * This is the only way to create one from outside the class, because the constructor is
     * private.
     */
    public static MapTypeDescriptor construct(Class<?> rawCls,
            JavaType keyType, JavaType valueType)
    {
        // Starts without value or type handler, and with asStatic false.
        return new MapTypeDescriptor(rawCls, keyType, valueType, null, null, false);
    }

    /*
    /**********************************************************
    /* Overrides
    /**********************************************************
     */

    @Override
    public JavaType narrowContentsBy(Class<?> contentCls) {
        // The comparison is by raw-class identity, so a request for the current value class costs
        // no allocation.
        if (contentCls == _valueType.getRawClass()) {
            return this;
        }
        // Only the value type is narrowed; the key type, the handlers and the static flag carry
        // over unchanged.
        return new MapTypeDescriptor(_class, _keyType, _valueType.narrowBy(contentCls),
                _valueHandler, _typeHandler, _asStatic);
    }

    @Override
    public JavaType widenContentsBy(Class<?> contentCls) {
        if (contentCls == _valueType.getRawClass()) {
            return this;
        }
        return new MapTypeDescriptor(_class, _keyType,
                _valueType.widenBy(contentCls), _valueHandler, _typeHandler, _asStatic);
    }

    @Override
    public JavaType narrowKey(Class<?> keyCls) {
        if (keyCls == _keyType.getRawClass()) {
            return this;
        }
        // Works like narrowContentsBy but on the key side: the key type is narrowed and the value
        // type and handlers are kept.
        return new MapTypeDescriptor(_class, _keyType.narrowBy(keyCls), _valueType, _valueHandler, _typeHandler, _asStatic);
    }

    public JavaType widenKey(Class<?> keyCls) {
        if (keyCls == _keyType.getRawClass()) {
            return this;
        }
        return new MapTypeDescriptor(_class, _keyType.widenBy(keyCls), _valueType, _valueHandler, _typeHandler, _asStatic);
    }

    @Override
    public MapTypeDescriptor withContentValueHandler(Object h) {
        // The handler goes onto the value type, not onto the map descriptor's own value handler.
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
        // Here the handler is set on the key type instead.
        return new MapTypeDescriptor(_class,
                _keyType.withValueHandler(h), _valueType, _valueHandler, _typeHandler, _asStatic);
    }

    @Override
    public MapTypeDescriptor withTypeHandler(Object h) {
        // Unlike the content variants, this sets the map descriptor's own type handler.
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
        // Replaces only the raw class; for example, narrowing a Map descriptor to HashMap keeps
        // its key and value types.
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
        // Builds text that starts with "[map type; class " and the class name written by
        // Strings.appendClassName, followed by the key and value types joined by " -> ".
        StringBuilder sb = Strings.newBuilder("[map type; class ");
        Strings.appendClassName(_class, sb, ", ");
        return sb.append(_keyType).append(" -> ").append(_valueType).append("]").toString();
    }
}
