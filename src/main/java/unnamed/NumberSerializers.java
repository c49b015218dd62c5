/*
 * Jackson serializers for the standard numeric types, plus registerSerializers, which fills a map
 * keyed by class name. Each wrapper and its primitive are stored under both names, such as
 * "java.lang.Integer" and "int", so a lookup by either name finds the same serializer object. Each
 * typed serializer casts the incoming Object to its type and calls the matching
 * JsonGenerator.writeNumber overload. NumberSerializer instead tests the runtime class to choose
 * the overload, and registerSerializers does not put it in the map.
 */
package unnamed;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JacksonStdImpl;
import com.fasterxml.jackson.databind.ser.std.NonTypedScalarSerializerBase;
import com.fasterxml.jackson.databind.ser.std.StdScalarSerializer;
import com.fasterxml.jackson.databind.util.TokenBuffer;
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
     * Adds twelve entries, one for each of six wrapper types and one for each matching primitive;
     * any existing entry under these names is replaced, as Map.put does.
     */
    public static void registerSerializers(Map<String, JsonSerializer<?>> map)
    {
        // Primitives/wrappers:
        IntegerSerializer integerSerializer = new IntegerSerializer();
        // Unlike the other types, Integer gets a new serializer on each call, and its wrapper key
        // and int key share that one instance.
        map.put(Integer.class.getName(), integerSerializer);
        map.put(int.class.getName(), integerSerializer);

        map.put(Long.class.getName(), LongSerializer.INSTANCE);
        // Long.TYPE is the primitive long class, so its name is "long"; each TYPE key below
        // likewise gives the primitive's name.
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

    @JacksonStdImpl
    public final static class IntegerSerializer
            extends NonTypedScalarSerializerBase
    {

        /**
         * Extends NonTypedScalarSerializerBase, which in Jackson writes the value without type
         * information even when polymorphic typing is on; DoubleSerializer does the same, and the
         * other typed serializers extend StdScalarSerializer.
         */
        public IntegerSerializer()
        {
            super(Integer.class);
        }

        @Override
        public void serialize(Object value, JsonGenerator gen, SerializerProvider provider)
                throws IOException, JsonGenerationException
        {
            // A value that is not an Integer fails the cast with ClassCastException, and a null
            // fails when it is unboxed.
            gen.writeNumber(((Integer) value).intValue());
        }
    }

    @JacksonStdImpl
    public final static class LongSerializer
            extends StdScalarSerializer
    {
        final static LongSerializer INSTANCE = new LongSerializer();

        public LongSerializer()
        {
            super(Long.class);
        }

        @Override
        public void serialize(Object value, JsonGenerator gen, SerializerProvider provider)
                throws IOException, JsonGenerationException
        {
            gen.writeNumber(((Long) value).longValue());
        }
    }

    @JacksonStdImpl
    public final static class ByteSerializer
            extends StdScalarSerializer
    {
        final static ByteSerializer INSTANCE = new ByteSerializer();

        public ByteSerializer()
        {
            // The handled type is Number rather than Byte, and serialize accepts any Number and
            // writes its intValue; a Byte of -5 is written as the int -5.
            super(Number.class);
        }

        @Override
        public void serialize(Object value, JsonGenerator gen, SerializerProvider provider)
                throws IOException, JsonGenerationException
        {
            gen.writeNumber(((Number) value).intValue());
        }
    }

    @JacksonStdImpl
    public final static class ShortSerializer
            extends StdScalarSerializer
    {
        final static ShortSerializer INSTANCE = new ShortSerializer();

        public ShortSerializer()
        {
            super(Short.class);
        }

        @Override
        public void serialize(Object value, JsonGenerator gen, SerializerProvider provider)
                throws IOException, JsonGenerationException
        {
            // Uses the short overload of writeNumber, so a Short of 300 is written as 300.
            gen.writeNumber(((Short) value).shortValue());
        }
    }

    @JacksonStdImpl
    public final static class FloatSerializer
            extends StdScalarSerializer
    {
        final static FloatSerializer INSTANCE = new FloatSerializer();

        public FloatSerializer()
        {
            super(Float.class);
        }

        @Override
        public void serialize(Object value, JsonGenerator gen, SerializerProvider provider)
                throws IOException, JsonGenerationException
        {
            // Uses the float overload, so the number is never widened to double before it is
            // written.
            gen.writeNumber(((Float) value).floatValue());
        }
    }

    @JacksonStdImpl
    public final static class DoubleSerializer
            extends NonTypedScalarSerializerBase
    {
        final static DoubleSerializer INSTANCE = new DoubleSerializer();

        public DoubleSerializer()
        {
            super(Double.class);
        }

        @Override
        public void serialize(Object value, JsonGenerator gen, SerializerProvider provider)
                throws IOException, JsonGenerationException
        {
            gen.writeNumber(((Double) value).doubleValue());
        }
    }

    /*
    /**********************************************************
    /* Serializers for other Number types:
    /**********************************************************
     */

    @JacksonStdImpl
    public final static class NumberSerializer
            extends StdScalarSerializer
    {
        public final static NumberSerializer INSTANCE = new NumberSerializer();

        public NumberSerializer()
        {
            super(Number.class);
        }

        @Override
        public void serialize(Object value, JsonGenerator gen, SerializerProvider provider)
                throws IOException, JsonGenerationException
        {
            // A value that is not a Number fails here with ClassCastException.
            Number n = (Number) value;
            if (n instanceof BigDecimal)
            {
                // Plain notation is used only when WRITE_BIGDECIMAL_AS_PLAIN is on and the
                // generator is not a TokenBuffer; a TokenBuffer always gets the BigDecimal object
                // itself. For 1E+3, the plain text written is "1000".
                if (provider.isEnabled(SerializationFeature.WRITE_BIGDECIMAL_AS_PLAIN)
                		&& !(gen instanceof TokenBuffer))
                {
                    // Write the decimal in plain (non-scientific) notation
                    gen.writeNumber(((BigDecimal) n).toPlainString());
                }
                else
                {
                    // Passes the BigDecimal object to the generator, which picks its own text
                    // form.
                    gen.writeNumber((BigDecimal) n);
                }
            }
            else if (n instanceof BigInteger)
            {
                gen.writeNumber((BigInteger) n);
            }
            else if (n instanceof Integer)
            {
                gen.writeNumber(n.intValue());
            }
            else if (n instanceof Long)
            {
                gen.writeNumber(n.longValue());
            }
            else if (n instanceof Double)
            {
                gen.writeNumber(n.doubleValue());
            }
            else if (n instanceof Float)
            {
                gen.writeNumber(n.floatValue());
            }
            else if (n instanceof Byte)
            {
                // Byte and Short are both widened to int and written with the int overload.
                gen.writeNumber(n.intValue());
            }
            else if (n instanceof Short)
            {
                gen.writeNumber(n.intValue());

            }
            else
            {
                // Any other Number, such as an AtomicInteger, is written as its toString text
                // through the String overload of writeNumber.
                gen.writeNumber(n.toString());
            }
        }
    }

}
