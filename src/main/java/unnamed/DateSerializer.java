/*
 * Serializes java.util.Date values for Jackson, either as epoch milliseconds or as text.
 * withFormat builds a new instance for each setting and drops any custom format when timestamps
 * are chosen. serialize checks the timestamp flag first, then the custom format, and otherwise
 * defers to the provider's default date formatting.
 */
package unnamed;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JacksonStdImpl;
import com.fasterxml.jackson.databind.ser.std.DateTimeSerializerBase;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;

@JacksonStdImpl
public class DateSerializer
    extends DateTimeSerializerBase
{
    /*
    /**********************************************************
    /* Life-cycle
    /**********************************************************
     */

    /**
     * Singleton instance to use.
     */
    public final static DateSerializer instance = new DateSerializer();

    public DateSerializer() { this(false, null); }
    public DateSerializer(boolean useTimestamp, DateFormat customFormat)
    {
        super(Date.class, useTimestamp, customFormat);
    }
    @Override
    public DateTimeSerializerBase withFormat(boolean timestamp, DateFormat customFormat)
    {
        if (timestamp) {
            // Timestamp output never uses a format, so the format argument is discarded here.
            return new DateSerializer(true, null);
        }
        return new DateSerializer(false, customFormat);
    }

    @Override
    protected long _timestamp(Object value) {
        // Milliseconds since the epoch; the cast fails for any value that is not a Date.
        return ((Date) value).getTime();
    }

    /*
    /**********************************************************
    /* Serializer implementation
    /**********************************************************
     */

    @Override
    public void serialize(Object value, JsonGenerator gen, SerializerProvider serializerProvider)
            throws IOException, JsonGenerationException
    {
        Date date = (Date) value;
        if (_useTimestamp) {
            // A null date is written as the number 0 rather than as a JSON null.
            gen.writeNumber(date == null ? 0L : date.getTime());
        } else {
            if (_customFormat != null) {
                // DateFormat is not thread-safe.
                synchronized (_customFormat) {
                    gen.writeString(_customFormat.format(date));
                }
            } else {
                // Neither a timestamp nor a custom format was configured, so the provider's date
                // settings decide the output.
                serializerProvider.defaultSerializeDateValue(date, gen);
            }
        }
    }
}
