package unnamed;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Map;

/**
 * Container of serializers used for serializing the standard
 * number types.
 */
public class NumberSerializers
{
    /**
     * Each serializer is registered under both the wrapper name and the primitive name, for
     * example "java.lang.Integer" and "int", so a lookup by either name finds the same instance.
     */
    public static void registerSerializers(Map<String, ValueDeserializer<?>> map)
    {
        // Primitives/wrappers:
        IntegerSerializer integerSerializer = new IntegerSerializer();
        map.put(Integer.class.getName(), integerSerializer);
        map.put(int.class.getName(), integerSerializer);

        // Long.TYPE is long.class, whose name is "long". The same holds for the other TYPE
        // constants below.
        map.put(Long.class.getName(), LongSerializer.INSTANCE);
        map.put(Long.TYPE.getName(), LongSerializer.INSTANCE);
        map.put(Byte.class.getName(), ByteSerializer.INSTANCE);
        map.put(Byte.TYPE.getName(), ByteSerializer.INSTANCE);
        map.put(Short.class.getName(), ShortSerializer.INSTANCE);
        map.put(Short.TYPE.getName(), ShortSerializer.INSTANCE);
        map.put(Float.class.getName(), FloatSerializer.INSTANCE);
        map.put(Float.TYPE.getName(), FloatSerializer.INSTANCE);
        map.put(Double.class.getName(), DoubleSerializer.INSTANCE);
        map.put(Double.TYPE.getName(), DoubleSerializer.INSTANCE);
    }


    /*
    /**********************************************************
    /* Serializers for primitive/wrapper types
    /**********************************************************
     */

    @StdImpl
    public final static class IntegerSerializer
            extends NonTypedScalarSerializer
    {

        public IntegerSerializer()
        {
            super(Integer.class);
        }

        @Override
        public void serialize(Object value, JsonGenerator gen, DeserializerProvider provider)
                throws IOException, JsonGenerationException
        {
            // The value must be an Integer; any other type fails the cast with ClassCastException.
            gen.writeInt(((Integer) value).intValue());
        }
    }

    @StdImpl
    public final static class LongSerializer
            extends ScalarSerializer
    {
        final static LongSerializer INSTANCE = new LongSerializer();

        public LongSerializer()
        {
            super(Long.class);
        }

        @Override
        public void serialize(Object value, JsonGenerator gen, DeserializerProvider provider)
                throws IOException, JsonGenerationException
        {
            gen.writeLong(((Long) value).longValue());
        }
    }

    @StdImpl
    public final static class ByteSerializer
            extends ScalarSerializer
    {
        final static ByteSerializer INSTANCE = new ByteSerializer();

        /**
         * Declared for Number and casts to Number, so any Number is written through intValue. For
         * example, (byte) -5 is written as the int -5.
         */
        public ByteSerializer()
        {
            super(Number.class);
        }

        @Override
        public void serialize(Object value, JsonGenerator gen, DeserializerProvider provider)
                throws IOException, JsonGenerationException
        {
            gen.writeInt(((Number) value).intValue());
        }
    }

    @StdImpl
    public final static class ShortSerializer
            extends ScalarSerializer
    {
        final static ShortSerializer INSTANCE = new ShortSerializer();

        public ShortSerializer()
        {
            super(Short.class);
        }

        @Override
        public void serialize(Object value, JsonGenerator gen, DeserializerProvider provider)
                throws IOException, JsonGenerationException
        {
            gen.writeShort(((Short) value).shortValue());
        }
    }

    @StdImpl
    public final static class FloatSerializer
            extends ScalarSerializer
    {
        final static FloatSerializer INSTANCE = new FloatSerializer();

        public FloatSerializer()
        {
            super(Float.class);
        }

        @Override
        public void serialize(Object value, JsonGenerator gen, DeserializerProvider provider)
                throws IOException, JsonGenerationException
        {
            gen.writeFloat(((Float) value).floatValue());
        }
    }

    @StdImpl
    public final static class DoubleSerializer
            extends NonTypedScalarSerializer
    {
        final static DoubleSerializer INSTANCE = new DoubleSerializer();

        public DoubleSerializer()
        {
            super(Double.class);
        }

        @Override
        public void serialize(Object value, JsonGenerator gen, DeserializerProvider provider)
                throws IOException, JsonGenerationException
        {
            gen.writeDouble(((Double) value).doubleValue());
        }
    }

    /*
    /**********************************************************
    /* Serializers for other Number types:
    /**********************************************************
     */

    @StdImpl
    public final static class NumberSerializer
            extends ScalarSerializer
    {
        public final static NumberSerializer INSTANCE = new NumberSerializer();

        public NumberSerializer()
        {
            super(Number.class);
        }

        @Override
        public void serialize(Object value, JsonGenerator gen, DeserializerProvider provider)
                throws IOException, JsonGenerationException
        {
            // The checks run in this order. BigDecimal and BigInteger come first so they are
            // written at full precision, not narrowed.
            Number n = (Number) value;
            if (n instanceof BigDecimal)
            {
                // Plain notation is used only when the feature is on and the generator is not
                // buffering. For example, 1E+3 is written as "1000" instead of as a BigDecimal.
                if (provider.isEnabled(SerializationFeature.WRITE_BIGDECIMAL_AS_PLAIN)
                		&& !(gen instanceof BufferingGenerator))
                {
                    // Write the decimal in plain (non-scientific) notation
                    gen.writeNumber(((BigDecimal) n).toPlainString());
                }
                else
                {
                    gen.writeBigDecimal((BigDecimal) n);
                }
            }
            else if (n instanceof BigInteger)
            {
                gen.writeBigInteger((BigInteger) n);
            }
            else if (n instanceof Integer)
            {
                gen.writeInt(n.intValue());
            }
            else if (n instanceof Long)
            {
                gen.writeLong(n.longValue());
            }
            else if (n instanceof Double)
            {
                gen.writeDouble(n.doubleValue());
            }
            else if (n instanceof Float)
            {
                gen.writeFloat(n.floatValue());
            }
            else if (n instanceof Byte)
            {
                // Byte and Short are widened to int, so 7 as a Short is written exactly like 7 as
                // an Integer.
                gen.writeInt(n.intValue());
            }
            else if (n instanceof Short)
            {
                gen.writeInt(n.intValue());

            }
            else
            {
                // Any other Number subclass is written as its toString text, taken as raw number
                // content.
                gen.writeNumber(n.toString());
            }
        }
    }

}
