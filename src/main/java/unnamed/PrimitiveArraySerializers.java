/*
 * Supplies Jackson serializers for the eight Java primitive array types, plus a lookup from an
 * array class to its shared instance. byte[] becomes one Base64 string, and char[] becomes a
 * string or an array of one-character strings; both are written whole by serialize. The other six
 * extend ArraySerializerBase and supply only the element loop in serializeContents, along with
 * content type, emptiness and single-element checks. short[], long[] and float[] go through the
 * local PrimitiveArraySerializer base, which can hold a value TypeSerializer that wraps each
 * element in type information. boolean[], int[] and double[] return themselves from
 * _withValueTypeSerializer and never write element type information.
 */
package unnamed;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JacksonStdImpl;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;
import com.fasterxml.jackson.databind.ser.ContainerSerializer;
import com.fasterxml.jackson.databind.ser.std.ArraySerializerBase;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.fasterxml.jackson.databind.type.TypeFactory;
import java.io.IOException;
import java.util.HashMap;

/**
 * Holds the serializer registry and the nested serializer types; it has only static members and
 * nested classes.
 */
public class PrimitiveArraySerializers
{
    /**
     * Filled once by the static block during class initialization, and afterwards only read, by
     * findSerializer.
     */
    protected final static HashMap<String, JsonSerializer<?>> serializers = new HashMap<String, JsonSerializer<?>>();

    static {
        // Keys are JVM array class names, such as "[Z" for boolean[] and "[I" for int[], so the
        // lookup works from any Class object for the same array type.
        serializers.put(boolean[].class.getName(), new BooleanArraySerializer());
        serializers.put(byte[].class.getName(), new ByteArraySerializer());
        serializers.put(char[].class.getName(), new CharArraySerializer());
        serializers.put(short[].class.getName(), new ShortArraySerializer());
        serializers.put(int[].class.getName(), new IntArraySerializer());
        serializers.put(long[].class.getName(), new LongArraySerializer());
        serializers.put(float[].class.getName(), new FloatArraySerializer());
        serializers.put(double[].class.getName(), new DoubleArraySerializer());
    }
    
    /**
     * Returns the shared instance registered under the class's name, or null for anything that is
     * not one of the eight primitive array types, such as Integer[] or String.
     */
    public static JsonSerializer<?> findSerializer(Class<?> type)
    {
        return serializers.get(type.getName());
    }

    /**
     * Base class for primitive[] serializers that can carry a value type serializer
     */
    protected static abstract class PrimitiveArraySerializer<T>
        extends ArraySerializerBase<T>
    {
        /**
         * Null on instances built from a Class. Only the copy constructor, reached through
         * _withValueTypeSerializer, sets it.
         */
        protected final TypeSerializer valueSerializer;

        /**
         * Used by the no-argument constructors; such an instance writes its elements without type
         * information.
         */
        protected PrimitiveArraySerializer(Class<T> cls) {
            super(cls);
            valueSerializer = null;
        }

        /**
         * Copies src's settings with the given property and adds vts; only the
         * _withValueTypeSerializer overrides reach this path.
         */
        protected PrimitiveArraySerializer(PrimitiveArraySerializer<T> src, BeanProperty prop,
                TypeSerializer vts)
        {
            super(src, prop);
            valueSerializer = vts;
        }
    }

    /**
     * Specialized serializer for boolean[].
     */
    @JacksonStdImpl
    public final static class BooleanArraySerializer
        extends ArraySerializerBase
    {
        static {
            TypeFactory.defaultInstance().uncheckedSimpleType(Boolean.class);
        }

        public BooleanArraySerializer() {
            // The null property means this shared instance is not tied to any bean property.
            super(boolean[].class, null);
        }

        @Override
        public JavaType getContentType() {
            // Reports Boolean as the element type.
            return TypeFactory.defaultInstance().uncheckedSimpleType(Boolean.class);
        }

        @Override
        public JsonSerializer<?> getContentSerializer() {
            // Primitive elements are written directly, with no element serializer.
            return null;
        }

        @Override
        public boolean isEmpty(Object value) {
            boolean[] arr = (boolean[]) value;
            return (arr == null) || (arr.length == 0);
        }

        @Override
        public ContainerSerializer<?> _withValueTypeSerializer(TypeSerializer vts) {
            // Ignores vts, so boolean elements are written without per-element type information
            // even when polymorphic typing is on.
            return this;
        }

        @Override
        public boolean hasSingleElement(Object value) {
            // True only for length 1; for example, {true} gives true, while {} and {true, false}
            // give false.
            return (((boolean[])value).length == 1);
        }
        
        @Override
        public void serializeContents(Object value, JsonGenerator jgen, SerializerProvider provider)
            throws IOException, JsonGenerationException
        {
            // Only the elements are written here; ArraySerializerBase.serialize writes the
            // surrounding array markers.
            for (boolean b : (boolean[]) value) {
                jgen.writeBoolean(b);
            }
        }
    }

    @JacksonStdImpl
    public final static class ByteArraySerializer
        extends StdSerializer
    {
        public ByteArraySerializer() {
            // A plain StdSerializer rather than an array serializer, so the whole array becomes
            // one scalar value, not a JSON array.
            super(byte[].class);
        }
        
        @Override
        public boolean isEmpty(Object value) {
            byte[] arr = (byte[]) value;
            // Null and zero-length arrays both count as empty, which lets inclusion rules for
            // empty values drop the property; the other serializers here apply the same rule.
            return (arr == null) || (arr.length == 0);
        }
        
        @Override
        public void serialize(Object value, JsonGenerator jgen, SerializerProvider provider)
            throws IOException, JsonGenerationException
        {
            byte[] data = (byte[]) value;
            // Writes Base64 in the configured variant; for example, bytes 1, 2, 3 become "AQID".
            jgen.writeBinary(provider.getConfig().getBase64Variant(), data, 0, data.length);
        }
        
        @Override
        public void serializeWithType(Object value, JsonGenerator jgen, SerializerProvider provider,
                TypeSerializer typeSer)
            throws IOException, JsonProcessingException
        {
            byte[] data = (byte[]) value;
            // Keep this order: type prefix before the data, type suffix after it. The same pairing
            // holds in CharArraySerializer's string branch.
            typeSer.writeTypePrefixForScalar(value, jgen);
            jgen.writeBinary(provider.getConfig().getBase64Variant(), data, 0, data.length);
            typeSer.writeTypeSuffixForScalar(value, jgen);
        }
    }

    /**
     * Writes char[] as a single JSON String, or as an array of one-character
     * Strings when WRITE_CHAR_ARRAYS_AS_JSON_ARRAYS is enabled.
     */
    @JacksonStdImpl
    public final static class CharArraySerializer
        extends StdSerializer
    {
        public CharArraySerializer() {
            // A plain StdSerializer, so a feature flag checked at each call decides between string
            // and array output.
            super(char[].class);
        }

        @Override
        public boolean isEmpty(Object value) {
            char[] arr = (char[]) value;
            return (arr == null) || (arr.length == 0);
        }
        
        @Override
        public void serialize(Object value, JsonGenerator jgen, SerializerProvider provider)
            throws IOException, JsonGenerationException
        {
            char[] array = (char[]) value;
            // Example: {'a','b'} becomes "ab" by default, or ["a","b"] with the feature enabled;
            // an empty array gives "" or [].
            if (provider.isEnabled(SerializationFeature.WRITE_CHAR_ARRAYS_AS_JSON_ARRAYS)) {
                jgen.writeStartArray();
                for (int i = 0, len = array.length; i < len; ++i) {
                    // Writes the one character at offset i as its own string.
                    jgen.writeString(array, i, 1);
                }
                jgen.writeEndArray();
            } else {
                jgen.writeString(array, 0, array.length);
            }
        }

        @Override
        public void serializeWithType(Object value, JsonGenerator jgen, SerializerProvider provider,
                TypeSerializer typeSer)
            throws IOException, JsonProcessingException
        {
            char[] array = (char[]) value;
            if (provider.isEnabled(SerializationFeature.WRITE_CHAR_ARRAYS_AS_JSON_ARRAYS)) {
                // The array branch uses the ...ForArray calls, the string branch ...ForScalar. Each
                // pair must stay matched to the output shape it wraps.
                typeSer.writeTypePrefixForArray(array, jgen);
                for (int i = 0, len = array.length; i < len; ++i) {
                    jgen.writeString(array, i, 1);
                }
                typeSer.writeTypeSuffixForArray(array, jgen);
            } else {
                typeSer.writeTypePrefixForScalar(array, jgen);
                jgen.writeString(array, 0, array.length);
                typeSer.writeTypeSuffixForScalar(array, jgen);
            }
        }
    }

    /**
     * Specialized serializer for short[].
     */
    @JacksonStdImpl
    public final static class ShortArraySerializer
        extends PrimitiveArraySerializer
    {
        static {
            TypeFactory.defaultInstance().uncheckedSimpleType(Short.TYPE);
        }
        
        /**
         * Built with no property and no value type serializer; this is the instance registered in
         * the map.
         */
        public ShortArraySerializer() { super(short[].class); }

        public ShortArraySerializer(ShortArraySerializer src, BeanProperty prop,
                TypeSerializer vts)
        {
            super(src, prop, vts);
        }
        
        @Override
        public JavaType getContentType() {
            // Reports the primitive short type as the element type.
            return TypeFactory.defaultInstance().uncheckedSimpleType(Short.TYPE);
        }

        @Override
        public JsonSerializer<?> getContentSerializer() {
            // Primitive elements are written directly, with no element serializer.
            return null;
        }

        @Override
        public boolean isEmpty(Object value) {
            short[] arr = (short[]) value;
            return (arr == null) || (arr.length == 0);
        }
        
        @Override
        public ContainerSerializer<?> _withValueTypeSerializer(TypeSerializer vts) {
            // Returns a new instance carrying _property and vts; this one stays without a value type
            // serializer.
            return new ShortArraySerializer(this, _property, vts);
        }

        @Override
        public boolean hasSingleElement(Object value) {
            // True only for exactly one element.
            return (((short[])value).length == 1);
        }

        @Override
        public void serializeContents(Object value, JsonGenerator jgen, SerializerProvider provider)
            throws IOException, JsonGenerationException
        {
            short[] array = (short[]) value;
            // When a value type serializer is present, each element gets its own scalar type wrapping
            // with null as the value and Short.TYPE as the type. Otherwise the elements are
            // written bare.
            if (valueSerializer != null) {
                for (int i = 0, len = array.length; i < len; ++i) {
                    valueSerializer.writeTypePrefixForScalar(null, jgen, Short.TYPE);
                    jgen.writeNumber(array[i]);
                    valueSerializer.writeTypeSuffixForScalar(null, jgen);
                }
                return;
            }
            for (int i = 0, len = array.length; i < len; ++i) {
                // The int cast selects the int overload of writeNumber; the value is unchanged, so
                // -5 stays -5.
                jgen.writeNumber((int) array[i]);
            }
        }
    }

    /**
     * Specialized serializer for int[].
     */
    @JacksonStdImpl
    public final static class IntArraySerializer
        extends ArraySerializerBase
    {
        static {
            TypeFactory.defaultInstance().uncheckedSimpleType(Integer.TYPE);
        }
        
        /**
         * This is the registered instance; the null argument leaves it without a bean property.
         */
        public IntArraySerializer() { super(int[].class, null); }
        
        @Override
        public JavaType getContentType() {
            return TypeFactory.defaultInstance().uncheckedSimpleType(Integer.TYPE);
        }

        @Override
        public JsonSerializer<?> getContentSerializer() {
            // Primitive elements are written directly, with no element serializer.
            return null;
        }

        @Override
        public boolean isEmpty(Object value) {
            int[] arr = (int[]) value;
            return (arr == null) || (arr.length == 0);
        }
        
        @Override
        public ContainerSerializer<?> _withValueTypeSerializer(TypeSerializer vts) {
            // Returns the same instance, so int elements never carry type information.
            return this;
        }

        @Override
        public boolean hasSingleElement(Object value) {
            return (((int[])value).length == 1);
        }

        @Override
        public void serializeContents(Object value, JsonGenerator jgen, SerializerProvider provider)
            throws IOException, JsonGenerationException
        {
            for (int i : (int[]) value) {
                // Each int is written as a bare JSON number between the array markers written by
                // the base class.
                jgen.writeNumber(i);
            }
        }
    }

    /**
     * Specialized serializer for long[].
     */
    @JacksonStdImpl
    public final static class LongArraySerializer
        extends PrimitiveArraySerializer
    {
        static {
            TypeFactory.defaultInstance().uncheckedSimpleType(Long.TYPE);
        }
        
        /**
         * This is the registered instance, and it starts without a value type serializer.
         */
        public LongArraySerializer() { super(long[].class); }

        public LongArraySerializer(LongArraySerializer src, BeanProperty prop,
                TypeSerializer vts)
        {
            super(src, prop, vts);
        }
        
        @Override
        public JavaType getContentType() {
            // Reports the primitive long type as the element type.
            return TypeFactory.defaultInstance().uncheckedSimpleType(Long.TYPE);
        }

        @Override
        public JsonSerializer<?> getContentSerializer() {
            // Primitive elements are written directly, with no element serializer.
            return null;
        }

        @Override
        public boolean isEmpty(Object value) {
            long[] arr = (long[]) value;
            return (arr == null) || (arr.length == 0);
        }

        @Override
        public ContainerSerializer<?> _withValueTypeSerializer(TypeSerializer vts) {
            // As with short[], the copy carries _property and vts and the original is unchanged.
            return new LongArraySerializer(this, _property, vts);
        }

        @Override
        public boolean hasSingleElement(Object value) {
            // True only for exactly one element.
            return (((long[])value).length == 1);
        }

        @Override
        public void serializeContents(Object value, JsonGenerator jgen, SerializerProvider provider)
            throws IOException, JsonGenerationException
        {
            long[] array = (long[]) value;
            // Each long is wrapped individually; the untyped loop below writes the same values
            // without the surrounding type prefix/suffix calls.
            if (valueSerializer != null) {
                for (int i = 0, len = array.length; i < len; ++i) {
                    valueSerializer.writeTypePrefixForScalar(null, jgen, Long.TYPE);
                    jgen.writeNumber(array[i]);
                    valueSerializer.writeTypeSuffixForScalar(null, jgen);
                }
                return;
            }
            for (int i = 0, len = array.length; i < len; ++i) {
                // Longs go out through writeNumber(long), so all 64 bits are kept.
                jgen.writeNumber(array[i]);
            }
        }
    }

    /**
     * Specialized serializer for float[].
     */
    @JacksonStdImpl
    public final static class FloatArraySerializer
        extends PrimitiveArraySerializer
    {
        static {
            TypeFactory.defaultInstance().uncheckedSimpleType(Float.TYPE);
        }

        /**
         * This is the registered instance, and it starts without a value type serializer.
         */
        public FloatArraySerializer() { super(float[].class); }

        public FloatArraySerializer(FloatArraySerializer src, BeanProperty prop,
                TypeSerializer vts)
        {
            super(src, prop, vts);
        }

        @Override
        public JavaType getContentType() {
            // Reports the primitive float type as the element type.
            return TypeFactory.defaultInstance().uncheckedSimpleType(Float.TYPE);
        }

        @Override
        public JsonSerializer<?> getContentSerializer() {
            // Primitive elements are written directly, with no element serializer.
            return null;
        }

        @Override
        public boolean isEmpty(Object value) {
            float[] arr = (float[]) value;
            return (arr == null) || (arr.length == 0);
        }

        @Override
        public ContainerSerializer<?> _withValueTypeSerializer(TypeSerializer vts) {
            // As with short[], the copy carries _property and vts and the original is unchanged.
            return new FloatArraySerializer(this, _property, vts);
        }

        @Override
        public boolean hasSingleElement(Object value) {
            return (((float[])value).length == 1);
        }

        @Override
        public void serializeContents(Object value, JsonGenerator jgen, SerializerProvider provider)
            throws IOException, JsonGenerationException
        {
            float[] array = (float[]) value;
            // Same split as for short[] and long[]: a non-null valueSerializer wraps each float in
            // scalar type information with Float.TYPE as its type, and otherwise the loop below
            // writes the values bare.
            if (valueSerializer != null) {
                for (int i = 0, len = array.length; i < len; ++i) {
                    valueSerializer.writeTypePrefixForScalar(null, jgen, Float.TYPE);
                    jgen.writeNumber(array[i]);
                    valueSerializer.writeTypeSuffixForScalar(null, jgen);
                }
                return;
            }
            
            for (int i = 0, len = array.length; i < len; ++i) {
                // Uses the float overload of writeNumber, so values are not widened to double
                // first.
                jgen.writeNumber(array[i]);
            }
        }
    }

    /**
     * Specialized serializer for double[].
     */
    @JacksonStdImpl
    public final static class DoubleArraySerializer
        extends ArraySerializerBase
    {
        static {
            TypeFactory.defaultInstance().uncheckedSimpleType(Double.TYPE);
        }

        /**
         * This is the registered instance; the null argument leaves it without a bean property.
         */
        public DoubleArraySerializer() { super(double[].class, null); }
        
        @Override
        public JavaType getContentType() {
            return TypeFactory.defaultInstance().uncheckedSimpleType(Double.TYPE);
        }

        @Override
        public JsonSerializer<?> getContentSerializer() {
            // Primitive elements are written directly, with no element serializer.
            return null;
        }

        @Override
        public boolean isEmpty(Object value) {
            double[] arr = (double[]) value;
            return (arr == null) || (arr.length == 0);
        }

        @Override
        public ContainerSerializer<?> _withValueTypeSerializer(TypeSerializer vts) {
            // Returns the same instance, so double elements never carry type information.
            return this;
        }

        @Override
        public boolean hasSingleElement(Object value) {
            return (((double[])value).length == 1);
        }

        @Override
        public void serializeContents(Object value, JsonGenerator jgen, SerializerProvider provider)
            throws IOException, JsonGenerationException
        {
            for (double d : (double[]) value) {
                // Each double goes out through writeNumber(double), between the array markers that
                // the base class writes.
                jgen.writeNumber(d);
            }
        }
    }
}
