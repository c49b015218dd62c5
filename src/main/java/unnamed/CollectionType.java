/*
 * Jackson JavaType for Collection classes, holding the collection class, its element JavaType and
 * optional value and type handlers. Each narrow, widen and with- method builds a new instance
 * instead of changing fields; narrowContentsBy and widenContentsBy return this when the class is
 * unchanged. The only public way to create one is construct, which starts with no handlers and
 * asStatic false.
 */
package unnamed;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.type.CollectionLikeType;

/**
 * Type that represents Java Collection types.
 */
public final class CollectionType
        extends CollectionLikeType
{
    /**
     * Private, so new instances come only from construct or the copy methods below; arguments pass
     * straight to CollectionLikeType.
     */
    private CollectionType(Class<?> collT,
                           JavaType elemT, Object valueHandler, Object typeHandler,
                           boolean asStatic)
    {
        super(collT, elemT, valueHandler, typeHandler, asStatic);
    }

    /*
    /**********************************************************
    /* Factory methods
    /**********************************************************
     */

    public static CollectionType construct(Class<?> collectionClass, JavaType elemType)
    {
        return new CollectionType(collectionClass, elemType, null, null, false);
    }

    /*
    /**********************************************************
    /* CollectionLikeType implementation
    /**********************************************************
     */

    /**
     * Factory method for constructing a new instance with different element type.
     */
    @Override
    public JavaType narrowContentsBy(Class<?> contentClass)
    {
        // Compares raw classes by identity: narrowing to the element's current class returns this
        // and makes no copy.
        if (contentClass == _elementType.getRawClass())
        {
            return this;
        }
        // Narrowing goes through narrowBy here, while widenContentsBy uses widenBy. Both keep
        // the handlers and asStatic.
        return new CollectionType(_class, _elementType.narrowBy(contentClass),
                _valueHandler, _typeHandler, _asStatic);
    }

    @Override
    public JavaType widenContentsBy(Class<?> contentSubClass)
    {
        if (contentSubClass == _elementType.getRawClass())
        {
            return this;
        }
        return new CollectionType(_class, _elementType.widenBy(contentSubClass),
                _valueHandler, _typeHandler, _asStatic);
    }

    @Override
    public CollectionType withContentTypeHandler(Object h)
    {
        // The handler goes onto the element type, not the collection; the collection's own
        // handlers are carried over unchanged.
        return new CollectionType(_class, _elementType.withTypeHandler(h),
                _valueHandler, _typeHandler, this._asStatic);
    }

    @Override
    public CollectionType withContentValueHandler(Object h)
    {
        // Same pattern as withContentTypeHandler, but it sets the element's value handler.
        return new CollectionType(_class, _elementType.withValueHandler(h),
                _valueHandler, _typeHandler, this._asStatic);
    }

    @Override
    public CollectionType withTypeHandler(Object h)
    {
        // Replaces only the collection-level type handler; the element type and value handler stay
        // as they are.
        return new CollectionType(_class, _elementType,
                _valueHandler, h, this._asStatic);
    }

    @Override
    public CollectionType withValueHandler(Object h)
    {
        return new CollectionType(_class, _elementType,
                h, _typeHandler, this._asStatic);
    }

    @Override
    protected JavaType _narrow(Class<?> newClass)
    {
        // Swaps the collection class but, unlike the other copies, resets both handlers to null;
        // the element type and asStatic are kept.
        return new CollectionType(newClass, _elementType, null, null, _asStatic);
    }

    @Override
    public String toString()
    {
        // The text starts with "[collection type; class ", followed by what
        // Strings.appendClassName adds for _class and ", contains ", then the element type's
        // toString, and ends with "]".
        StringBuilder sb = Strings.newBuilder("[collection type; class ");
        Strings.appendClassName(_class, sb, ", contains ");
        sb.append(_elementType);
        sb.append("]");
        return sb.toString();
    }
}
