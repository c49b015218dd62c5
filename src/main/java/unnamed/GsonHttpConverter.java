package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

public class GsonHttpConverter
        extends BaseMessageConverter<Object>
        implements ObjectConverter<Object>
{
    public static final Charset DEFAULT_CHARSET = Charset.forName("UTF-8");

    private Gson gson = new Gson();

    public GsonHttpConverter() {
        super(new MediaTypes("application", "json", DEFAULT_CHARSET),
                new MediaTypes("application", "*+json", DEFAULT_CHARSET));
    }

    private Charset getCharset(HttpHeaders headers) {
        // Falls back to UTF-8 when the headers, the content type or its charset is missing.
        if (headers == null || headers.getContentType() == null || headers.getContentType().getCharset() == null) {
            return DEFAULT_CHARSET;
        }
        return headers.getContentType().getCharset();
    }

    private Object readJson(TypeToken<?> type, ResponseBody httpBody) throws IOException {
        InputStreamReader reader = new InputStreamReader(httpBody.openStream(),
                getCharset(httpBody.getHeaders()));
        try {
            return gson.fromJson(reader, type.getType());
        } catch (JsonParseException ex) {
            throw new ConversionException("Could not read JSON: "+ex.getMessage(), ex);
        }
    }

    /**
     * The Java type is ignored. Only the media type decides.
     */
    @Override
    public boolean canHandle(Type inputType, Class<?> outputClass, MediaTypes mediaType) {
        return supportsRead(mediaType);
    }

    @Override
    public boolean canRead(Class<?> clazz, MediaTypes mediaType) {
        return supportsRead(mediaType);
    }

    @Override
    public boolean canWrite(Class<?> clazz, MediaTypes mediaType) {
        return supportsWrite(mediaType);
    }

    @Override
    public Object read(Type type, Class<?> contextClass, JsonReader2 httpBody) throws IOException, ConversionException {
        // httpBody must be a ResponseBody, or the cast throws ClassCastException. Passing the full
        // Type keeps generic parameters.
        return readJson(TypeToken.get(type), (ResponseBody) httpBody);
    }

    @Override
    protected Object readFrom(Class<?> clazz, JsonReader2 httpBody) throws IOException, ConversionException {
        // A raw Class carries no generic parameters, so the element types of collections are not
        // known to Gson here.
        return readJson(TypeToken.get((Type) clazz), (ResponseBody) httpBody);
    }

    @Override
    protected boolean isSerializable(Class<?> clazz) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void writeTo(Object object,
                           WritableSink outputMessage) throws IOException, NotWritableException {
        // Uses the charset from the outgoing headers, or UTF-8 if none is set.
        Charset charset = getCharset(outputMessage.getHeaders());
        OutputStreamWriter writer = new OutputStreamWriter(
                outputMessage.openOutputStream(),
                charset);
        try {
            gson.toJson(object, writer);
            // close() flushes the writer's buffered characters into the output stream and closes
            // that stream as well.
            writer.close();
        } catch (JsonIOException ex) {
            throw new NotWritableException("Could not write JSON: "+ex.getMessage(), ex);
        }
    }

}
