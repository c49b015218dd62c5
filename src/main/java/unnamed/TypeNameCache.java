/*
 * Caches, per class, the JSON type name taken from the class's root-name annotation, or from its
 * simple name when there is none. The cache is an LRU map created on the first call. getTypeName
 * is synchronized, so the lazy creation and every cache read and write happen under this object's
 * lock.
 */
package unnamed;

import com.fasterxml.jackson.core.io.SerializedString;
import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.PropertyName;
import com.fasterxml.jackson.databind.cfg.MapperConfig;
import com.fasterxml.jackson.databind.type.ClassKey;
import com.fasterxml.jackson.databind.util.LRUMap;
import java.io.Serializable;

public class TypeNameCache
        implements Serializable
{
    protected LRUMap<ClassKey, SerializedString> cache;

    public TypeNameCache() { }

    public synchronized SerializedString getTypeName(Class<?> cls, MapperConfig<?> ctxt) {
        ClassKey key = new ClassKey(cls);
        if (cache == null) {
            // Starts with room for 20 entries and holds at most 200.
            cache = new LRUMap<>(20, 200);
        } else {
            SerializedString typeName = cache.get(key);
            if (typeName != null) {
                return typeName;
            }
        }
        BeanDescription beanDesc = ctxt.introspectClassAnnotations(cls);
        PropertyName rootName = ctxt.getAnnotationIntrospector().findRootName(beanDesc.getClassInfo());
        // E.g. a class Foo annotated @JsonRootName("foo") yields "foo"; without the annotation, or
        // with an empty name, it yields "Foo". Nested classes give only their own simple name.
        String typeName = (rootName == null || !rootName.hasSimpleName()) ?
                cls.getSimpleName() : rootName.getSimpleName();
        SerializedString result = new SerializedString(typeName);
        cache.put(key, result);
        return result;
    }
}
