package unnamed;

import java.io.IOException;

/**
 * Serializer variant that writes a bean's properties inline. Every copy keeps a NameTransformer,
 * so derived instances apply the same name changes.
 */
public class UnwrappingBeanSerializer
        extends BeanSerializerBase
{
    protected final NameTransformer unwrapper;

    public UnwrappingBeanSerializer(BeanSerializerBase src, NameTransformer unwrapper)
    {
        super(src, unwrapper);
        this.unwrapper = unwrapper;
    }

    /*
    ///////////////////////////////////////////////////////////
    // Life-cycle
    ///////////////////////////////////////////////////////////
     */

    @Override
    public JsonSerializer<Object> g(NameTransformer unwrapper) {
        // The new instance gets the transformer passed in here, not this serializer's own
        // unwrapper.
        return new UnwrappingBeanSerializer(this, unwrapper);
    }

    @Override
    protected BeanSerializerBase s(String[] toIgnore) {
        return new UnwrappingBeanSerializer(this, toIgnore);
    }

    // Writes the bean's properties inline, without start/end object markers of its own
    @Override
    public final void e(Object bean, JsonGenerator jgen, SerializerProvider provider)
        throws IOException, s8
    {
        // A non-null h takes precedence over f; exactly one of n, r or q runs per call.
        if (h != null) {
            n(bean, jgen, provider, false);
            return;
        }

        if (f != null) {
            r(bean, jgen, provider);
        } else {
            q(bean, jgen, provider);
        }
    }

    @Override
    protected BeanSerializerBase o() {
        return this;
    }

    /*
    ///////////////////////////////////////////////////////////
    // Misc overrides
    ///////////////////////////////////////////////////////////
     */

    @Override
    public String toString() {
        return ProfileListUtils.r("UnwrappingBeanSerializer for ").append(c().getName()).toString();
    }

    @Override
    public BeanSerializerBase t(ObjectIdWriter toWrap) {
        return new UnwrappingBeanSerializer(this, toWrap);
    }

    /**
     * Copies take src's unwrapper. The two copy constructors differ only in what they hand to
     * super.
     */
    public UnwrappingBeanSerializer(UnwrappingBeanSerializer src, ObjectIdWriter objectIdWriter)
    {
        super(src, objectIdWriter);
        unwrapper = src.unwrapper;
    }

    protected UnwrappingBeanSerializer(UnwrappingBeanSerializer src, String[] toIgnore)
    {
        super(src, toIgnore);
        unwrapper = src.unwrapper;
    }
}
