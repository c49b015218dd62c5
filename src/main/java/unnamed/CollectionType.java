package unnamed;

/**
 * Type that represents Java Collection types.
 */
public final class CollectionType
        extends CollectionLikeType
{
    /**
     * Private; instances come only from construct or from the with* copies.
     */
    private CollectionType(Class<?> collT,
                           PropertyMetadata elemT, Object valueHandler, Object typeHandler,
                           boolean asStatic)
    {
        super(collT, elemT, valueHandler, typeHandler, asStatic);
    }

    /*
    /**********************************************************
    /* Factory methods
    /**********************************************************
     */

    public static CollectionType construct(Class<?> collectionClass, PropertyMetadata elemType)
    {
        // A new type starts with no value or type handler and asStatic set to false.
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
    public PropertyMetadata withContentClass(Class<?> contentClass)
    {
        // Reference comparison on the raw class returns this same instance when nothing changes,
        // instead of making a copy.
        if (contentClass == elementType.getRawClass())
        {
            return this;
        }
        // Narrowing goes through narrowBy here, while withContentSubClass uses widenBy. Both keep
        // the handlers and asStatic.
        return new CollectionType(rawClass, elementType.narrowBy(contentClass),
                valueHandler, typeHandler, asStatic);
    }

    @Override
    public PropertyMetadata withContentSubClass(Class<?> contentSubClass)
    {
        if (contentSubClass == elementType.getRawClass())
        {
            return this;
        }
        return new CollectionType(rawClass, elementType.widenBy(contentSubClass),
                valueHandler, typeHandler, asStatic);
    }

    @Override
    public CollectionType withContentTypeHandler(Object h)
    {
        // Content handlers are set on the element type; this type's own handlers are copied
        // unchanged.
        return new CollectionType(rawClass, elementType.withTypeHandler(h),
                valueHandler, typeHandler, this.asStatic);
    }

    @Override
    public CollectionType withContentValueHandler(Object h)
    {
        return new CollectionType(rawClass, elementType.withValueHandler(h),
                valueHandler, typeHandler, this.asStatic);
    }

    @Override
    public CollectionType withTypeHandler(Object h)
    {
        return new CollectionType(rawClass, elementType,
                valueHandler, h, this.asStatic);
    }

    @Override
    public CollectionType withValueHandler(Object h)
    {
        return new CollectionType(rawClass, elementType,
                h, typeHandler, this.asStatic);
    }

    @Override
    protected PropertyMetadata withClass(Class<?> newClass)
    {
        // Changing the collection class drops both handlers but keeps the element type and
        // asStatic.
        return new CollectionType(newClass, elementType, null, null, asStatic);
    }

    @Override
    public String toString()
    {
        // Produces text of the form "[collection type; class <name>, contains <element type>]".
        StringBuilder sb = Strings.newBuilder("[collection type; class ");
        Strings.appendClassName(rawClass, sb, ", contains ");
        sb.append(elementType);
        sb.append("]");
        return sb.toString();
    }
}
