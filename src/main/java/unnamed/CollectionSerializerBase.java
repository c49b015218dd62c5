/*
 * Serializer base for collection types that counts a null value or a collection whose size is zero
 * as empty, so empty-value suppression can skip it.
 */
package unnamed;

import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import java.util.Collection;

/**
 * Base collection serializer class which contains common things.
 */
public abstract class CollectionSerializerBase<T extends Collection<?>> 
    extends StdSerializer
{


    protected CollectionSerializerBase(Class<?> cls) {
        super(cls, false);
    }

    @Override
    public boolean isEmpty(Object value) {
        T it = (T) value;
        return (it == null) || (it.size() == 0);
    }
}
