/*
 * Builds, for every constant of an enum, a SerializedString of either its name() or its
 * toString(), and looks them up by constant. Both factories resolve a constant-specific enum body
 * to the declaring enum through a superclass check. Both throw IllegalArgumentException when no
 * constants can be found, and both copy the collected HashMap into an EnumMap.
 */
package unnamed;

import com.fasterxml.jackson.core.io.SerializedString;
import com.fasterxml.jackson.databind.AnnotationIntrospector;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Helper class used to store mapping from Enum instances to pre-constructed
 * {@link SerializedString} instances.
 */
public final class EnumValueMap
{
    private final EnumMap<?, SerializedString> valuesByConstant;

    private EnumValueMap(Class<Enum<?>> cls,
                         Map<Enum<?>, SerializedString> v)
    {
    	// EnumMap's map constructor copies the entries. It throws if the map is empty and is not
    	// itself an EnumMap, so an enum with no constants fails here.
    	valuesByConstant = new EnumMap(v);
    }

    public static EnumValueMap forEnumNames(Class<Enum<?>> enumClass, AnnotationIntrospector ai)
    {
        Class<?> enumSuperClass = enumClass.getSuperclass();
        // A constant with a body is an anonymous subclass whose superclass is the enum.
        // getEnumConstants on that subclass returns null, so the parent class is used instead.
        Class<?> cls = (enumSuperClass != Enum.class) ? enumSuperClass : enumClass;
        Enum<?>[] values = (Enum<?>[]) cls.getEnumConstants();
        if (values == null) {
            throw new IllegalArgumentException(Strings.appendClassName(enumClass,
                    Strings.newBuilder("Can not determine enum constants for Class ")));
        }
        Map<Enum<?>,SerializedString> v = new HashMap<>();
        for (Enum<?> en : values) {
            // The introspector is only checked for null; it has no effect on the names.
            Objects.requireNonNull(ai);
            String name = en.name();
            v.put(en, new SerializedString(name));
        }
        return new EnumValueMap(enumClass, v);
    }

    public static EnumValueMap forEnumToString(Class enumClass) {
        Class<?> enumSuperClass = enumClass.getSuperclass();
        Class<?> cls = (enumSuperClass != Enum.class) ? enumSuperClass : enumClass;
        Enum<?>[] values = (Enum<?>[]) cls.getEnumConstants();
        if (values == null) {
            throw new IllegalArgumentException(Strings.appendClassName(enumClass,
                    Strings.newBuilder("Can not determine enum constants for Class ")));
        }
        Map<Enum<?>, SerializedString> v = new HashMap<>();
        for (Enum<?> en : values) {
            // toString may be overridden, so two constants can map to the same text.
            v.put(en, new SerializedString(en.toString()));
        }
        return new EnumValueMap(enumClass, v);
    }

    public SerializedString getValue(Enum<?> e) {
        // Returns null for a constant that belongs to a different enum.
        return valuesByConstant.get(e);
    }
}
