package unnamed;

import java.io.Serializable;

public class TypeNameCache
        implements Serializable
{
    protected BoundedCache<ClassKey, SerializedString> cache;

    public TypeNameCache() { }

    /**
     * synchronized, so creating the cache lazily and calling get/put never overlap. The name comes
     * from the introspector's root name. Without one, the simple class name is used: com.x.Foo
     * gives "Foo".
     */
    public synchronized SerializedString getTypeName(Class<?> cls, Source<?> ctxt) {
        ClassKey key = new ClassKey(cls);
        // On the first call the cache is new, so the lookup is skipped.
        if (cache == null) {
            cache = new BoundedCache<>(20, 200);
        } else {
            SerializedString typeName = cache.get(key);
            if (typeName != null) {
                return typeName;
            }
        }
        ValueNode ctntType = ctxt.introspect(cls);
        Accessor am = ctxt.getIntrospector().findRootName(ctntType.getClassInfo());
        String typeName = (am == null || !am.hasName()) ?
                cls.getSimpleName() : am.getName();
        SerializedString result = new SerializedString(typeName);
        cache.put(key, result);
        return result;
    }
}
