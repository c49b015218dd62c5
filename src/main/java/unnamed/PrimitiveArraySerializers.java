package unnamed;

import java.io.IOException;
import java.util.HashMap;

public class PrimitiveArraySerializers
{
    /**
     * Keys are JVM class names such as "[I" for int[] and "[Z" for boolean[]. Only the eight
     * primitive array types are registered.
     */
    protected final static HashMap<String, JsonSerializer<?>> serializers = new HashMap<String, JsonSerializer<?>>();

    static {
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
     * Returns null for any type not in the map, including object arrays. The type must be
     * non-null.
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
         * Null on instances built from a Class. Only the copy constructor, reached through m, sets
         * it.
         */
        protected final TypeSerializer valueSerializer;

        protected PrimitiveArraySerializer(Class<T> cls) {
            super(cls);
            valueSerializer = null;
        }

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
        extends ArraySerializerBase<boolean[]>
    {
        static {
            TypeFactory.r().u(Boolean.class);
        }

        public BooleanArraySerializer() {
            super(boolean[].class, null);
        }

        /**
         * Null and zero-length both count as empty, in every serializer in this class.
         */
        @Override
        public boolean d(Object value) {
            boolean[] arr = (boolean[]) value;
            return (arr == null) || (arr.length == 0);
        }

        /**
         * The passed type serializer is ignored and the same instance comes back, so boolean
         * elements never get per-element type calls. The same holds for int[] and double[].
         */
        @Override
        public ContainerSerializer<?> m(TypeSerializer vts) {
            return this;
        }

        /**
         * True only for exactly one element. The value must be non-null because length is read
         * without a check.
         */
        @Override
        public boolean o(Object value) {
            return (((boolean[])value).length == 1);
        }
        
        @Override
        public void q(Object value, JsonGenerator jgen, SerializerProvider provider)
            throws IOException, s8
        {
            // Only the elements are written here; no array start or end is written in this method.
            for (boolean b : (boolean[]) value) {
                jgen.k(b);
            }
        }
    }

    /**
     * Unlike the other array serializers, this one extends StdSerializer and passes the whole
     * array in a single call, from offset 0 to data.length.
     */
    @JacksonStdImpl
    public final static class ByteArraySerializer
        extends StdSerializer<byte[]>
    {
        public ByteArraySerializer() {
            super(byte[].class);
        }
        
        @Override
        public boolean d(Object value) {
            byte[] arr = (byte[]) value;
            return (arr == null) || (arr.length == 0);
        }
        
        @Override
        public void e(Object value, JsonGenerator jgen, SerializerProvider provider)
            throws IOException, s8
        {
            byte[] data = (byte[]) value;
            jgen.j(provider.C().f(), data, 0, data.length);
        }
        
        @Override
        public void f(Object value, JsonGenerator jgen, SerializerProvider provider,
                TypeSerializer typeSer)
            throws IOException, x8
        {
            byte[] data = (byte[]) value;
            // Keep this order: typeSer.f before the data and typeSer.j after it. The same pairing
            // holds in CharArraySerializer's string branch.
            typeSer.f(value, jgen);
            jgen.j(provider.C().f(), data, 0, data.length);
            typeSer.j(value, jgen);
        }
    }

    /**
     * Writes char[] as a single JSON String, or as an array of one-character
     * Strings when WRITE_CHAR_ARRAYS_AS_JSON_ARRAYS is enabled.
     */
    @JacksonStdImpl
    public final static class CharArraySerializer
        extends StdSerializer<char[]>
    {
        public CharArraySerializer() {
            super(char[].class);
        }

        @Override
        public boolean d(Object value) {
            char[] arr = (char[]) value;
            return (arr == null) || (arr.length == 0);
        }
        
        @Override
        public void e(Object value, JsonGenerator jgen, SerializerProvider provider)
            throws IOException, s8
        {
            char[] value2 = (char[]) value;
            if (provider.I(SerializationFeature.WRITE_CHAR_ARRAYS_AS_JSON_ARRAYS)) {
                jgen.d0();
                // Each char goes out in its own one-length call. For example, {'a','b'} becomes
                // two elements with the feature on and one string "ab" with it off.
                for (int i = 0, len = value2.length; i < len; ++i) {
                    jgen.k0(value2, i, 1);
                }
                jgen.o();
            } else {
                jgen.k0(value2, 0, value2.length);
            }
        }

        @Override
        public void f(Object value, JsonGenerator jgen, SerializerProvider provider,
                TypeSerializer typeSer)
            throws IOException, x8
        {
            char[] value2 = (char[]) value;
            if (provider.I(SerializationFeature.WRITE_CHAR_ARRAYS_AS_JSON_ARRAYS)) {
                // The array branch pairs d with h, while the string branch pairs f with j. Each
                // pair must stay matched to the output shape it wraps.
                typeSer.d(value2, jgen);
                for (int i = 0, len = value2.length; i < len; ++i) {
                    jgen.k0(value2, i, 1);
                }
                typeSer.h(value2, jgen);
            } else {
                typeSer.f(value2, jgen);
                jgen.k0(value2, 0, value2.length);
                typeSer.j(value2, jgen);
            }
        }
    }

    /**
     * Specialized serializer for short[].
     */
    @JacksonStdImpl
    public final static class ShortArraySerializer
        extends PrimitiveArraySerializer<short[]>
    {
        static {
            TypeFactory.r().u(Short.TYPE);
        }
        
        public ShortArraySerializer() { super(short[].class); }

        public ShortArraySerializer(ShortArraySerializer src, BeanProperty prop,
                TypeSerializer vts)
        {
            super(src, prop, vts);
        }
        
        @Override
        public boolean d(Object value) {
            short[] arr = (short[]) value;
            return (arr == null) || (arr.length == 0);
        }
        
        @Override
        public ContainerSerializer<?> m(TypeSerializer vts) {
            // Returns a new instance carrying b and vts; this instance stays without a value type
            // serializer.
            return new ShortArraySerializer(this, b, vts);
        }

        @Override
        public boolean o(Object value) {
            return (((short[])value).length == 1);
        }

        @Override
        public void q(Object value, JsonGenerator jgen, SerializerProvider provider)
            throws IOException, s8
        {
            short[] value2 = (short[]) value;
            // When a value type serializer is present, each element is wrapped in its own g/j pair
            // with null as the value and Short.TYPE as the type. Otherwise the elements are
            // written bare.
            if (valueSerializer != null) {
                for (int i = 0, len = value2.length; i < len; ++i) {
                    valueSerializer.g(null, jgen, Short.TYPE);
                    jgen.P(value2[i]);
                    valueSerializer.j(null, jgen);
                }
                return;
            }
            for (int i = 0, len = value2.length; i < len; ++i) {
                jgen.E(value2[i]);
            }
        }
    }

    /**
     * Specialized serializer for int[].
     */
    @JacksonStdImpl
    public final static class IntArraySerializer
        extends ArraySerializerBase<int[]>
    {
        static {
            TypeFactory.r().u(Integer.TYPE);
        }
        
        public IntArraySerializer() { super(int[].class, null); }
        
        @Override
        public boolean d(Object value) {
            int[] arr = (int[]) value;
            return (arr == null) || (arr.length == 0);
        }
        
        /**
         * Same as boolean[]: vts is dropped, so int elements are never wrapped.
         */
        @Override
        public ContainerSerializer<?> m(TypeSerializer vts) {
            return this;
        }

        @Override
        public boolean o(Object value) {
            return (((int[])value).length == 1);
        }

        @Override
        public void q(Object value, JsonGenerator jgen, SerializerProvider provider)
            throws IOException, s8
        {
            for (int i : (int[]) value) {
                jgen.E(i);
            }
        }
    }

    /**
     * Specialized serializer for long[].
     */
    @JacksonStdImpl
    public final static class LongArraySerializer
        extends PrimitiveArraySerializer<long[]>
    {
        static {
            TypeFactory.r().u(Long.TYPE);
        }
        
        public LongArraySerializer() { super(long[].class); }

        public LongArraySerializer(LongArraySerializer src, BeanProperty prop,
                TypeSerializer vts)
        {
            super(src, prop, vts);
        }
        
        @Override
        public boolean d(Object value) {
            long[] arr = (long[]) value;
            return (arr == null) || (arr.length == 0);
        }

        @Override
        public ContainerSerializer<?> m(TypeSerializer vts) {
            // As with short[], the copy carries b and vts and the original is unchanged.
            return new LongArraySerializer(this, b, vts);
        }

        @Override
        public boolean o(Object value) {
            return (((long[])value).length == 1);
        }

        @Override
        public void q(Object value, JsonGenerator jgen, SerializerProvider provider)
            throws IOException, s8
        {
            long[] value2 = (long[]) value;
            // Each long is wrapped individually; the untyped loop below writes the same values
            // without the surrounding g/j calls.
            if (valueSerializer != null) {
                for (int i = 0, len = value2.length; i < len; ++i) {
                    valueSerializer.g(null, jgen, Long.TYPE);
                    jgen.G(value2[i]);
                    valueSerializer.j(null, jgen);
                }
                return;
            }
            for (int i = 0, len = value2.length; i < len; ++i) {
                jgen.G(value2[i]);
            }
        }
    }

    /**
     * Specialized serializer for float[].
     */
    @JacksonStdImpl
    public final static class FloatArraySerializer
        extends PrimitiveArraySerializer<float[]>
    {
        static {
            TypeFactory.r().u(Float.TYPE);
        }

        public FloatArraySerializer() { super(float[].class); }

        public FloatArraySerializer(FloatArraySerializer src, BeanProperty prop,
                TypeSerializer vts)
        {
            super(src, prop, vts);
        }

        @Override
        public boolean d(Object value) {
            float[] arr = (float[]) value;
            return (arr == null) || (arr.length == 0);
        }

        @Override
        public ContainerSerializer<?> m(TypeSerializer vts) {
            // As with short[], the copy carries b and vts and the original is unchanged.
            return new FloatArraySerializer(this, b, vts);
        }

        @Override
        public boolean o(Object value) {
            return (((float[])value).length == 1);
        }

        @Override
        public void q(Object value, JsonGenerator jgen, SerializerProvider provider)
            throws IOException, s8
        {
            float[] value2 = (float[]) value;
            if (valueSerializer != null) {
                for (int i = 0, len = value2.length; i < len; ++i) {
                    valueSerializer.g(null, jgen, Float.TYPE);
                    jgen.D(value2[i]);
                    valueSerializer.j(null, jgen);
                }
                return;
            }
            
            for (int i = 0, len = value2.length; i < len; ++i) {
                jgen.D(value2[i]);
            }
        }
    }

    /**
     * Specialized serializer for double[].
     */
    @JacksonStdImpl
    public final static class DoubleArraySerializer
        extends ArraySerializerBase<double[]>
    {
        static {
            TypeFactory.r().u(Double.TYPE);
        }

        public DoubleArraySerializer() { super(double[].class, null); }
        
        @Override
        public boolean d(Object value) {
            double[] arr = (double[]) value;
            return (arr == null) || (arr.length == 0);
        }

        /**
         * Same as boolean[]: vts is dropped, so double elements are never wrapped.
         */
        @Override
        public ContainerSerializer<?> m(TypeSerializer vts) {
            return this;
        }

        @Override
        public boolean o(Object value) {
            return (((double[])value).length == 1);
        }

        @Override
        public void q(Object value, JsonGenerator jgen, SerializerProvider provider)
            throws IOException, s8
        {
            for (double d : (double[]) value) {
                jgen.C(d);
            }
        }
    }
}
