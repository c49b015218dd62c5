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
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.AbstractHttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;

public class GsonHttpConverter
        extends AbstractHttpMessageConverter<Object>
        implements ObjectConverter<Object>
{
    public static final Charset DEFAULT_CHARSET = Charset.forName("UTF-8");

    private Gson gson = new Gson();

    public GsonHttpConverter() {
        super(new MediaType("application", "json", DEFAULT_CHARSET),
                new MediaType("application", "*+json", DEFAULT_CHARSET));
    }

    /**
     * Falls back to UTF-8 in three cases: there are no headers, there is no Content-Type, or the
     * Content-Type carries no charset parameter, as in a bare "application/json".
     */
    private Charset getCharset(HttpHeaders headers) {
        if (headers == null || headers.getContentType() == null || headers.getContentType().getCharSet() == null) {
            return DEFAULT_CHARSET;
        }
        return headers.getContentType().getCharSet();
    }

    private Object readJson(TypeToken<?> type, HttpInputMessage httpBody) throws IOException {
        InputStreamReader reader = new InputStreamReader(httpBody.getBody(),
                getCharset(httpBody.getHeaders()));
        // In Gson, JsonParseException also covers JsonSyntaxException and JsonIOException, so
        // malformed input and reader failures inside Gson both become
        // HttpMessageNotReadableException.
        try {
            return gson.fromJson(reader, type.getType());
        } catch (JsonParseException ex) {
            throw new HttpMessageNotReadableException("Could not read JSON: "+ex.getMessage(), ex);
        }
    }

    /**
     * Ignores both the input type and the output class, so any type is accepted as long as the
     * media type is JSON.
     */
    @Override
    public boolean canHandle(Type inputType, Class<?> outputClass, MediaType mediaType) {
        return canRead(mediaType);
    }

    @Override
    public boolean canRead(Class<?> clazz, MediaType mediaType) {
        return canRead(mediaType);
    }

    @Override
    public boolean canWrite(Class<?> clazz, MediaType mediaType) {
        return canWrite(mediaType);
    }

    @Override
    public Object read(Type type, Class<?> contextClass, HttpInputMessage httpBody) throws IOException, HttpMessageNotReadableException {
        // Any HttpInputMessage is read as it is, with no cast. Passing the full
        // Type keeps generic parameters.
        return readJson(TypeToken.get(type), httpBody);
    }

    /**
     * Class-only path used by the base class's read. A raw Class carries no type arguments, so a
     * List target here comes back with Gson's default element types.
     */
    @Override
    protected Object readInternal(Class<?> clazz, HttpInputMessage httpBody) throws IOException, HttpMessageNotReadableException {
        return readJson(TypeToken.get((Type) clazz), httpBody);
    }

    /**
     * The class-based canRead and canWrite above do not call this, which keeps support a matter of
     * media type only.
     */
    @Override
    protected boolean supports(Class<?> clazz) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void writeInternal(Object object,
                           HttpOutputMessage outputMessage) throws IOException, HttpMessageNotWritableException {
        Charset charset = getCharset(outputMessage.getHeaders());
        OutputStreamWriter writer = new OutputStreamWriter(
                outputMessage.getBody(),
                charset);
        try {
            gson.toJson(object, writer);
            // Closing flushes the writer's buffered characters into the body stream; without it
            // the tail of the JSON could be lost.
            writer.close();
        } catch (JsonIOException ex) {
            throw new HttpMessageNotWritableException("Could not write JSON: "+ex.getMessage(), ex);
        }
    }

}
