package unnamed;

import java.io.IOException;
import java.util.List;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;

public interface MessageBodyHandler<T> {

    /**
     * Describes the types of media supported by this handler.
     */
    List<MediaType> getMediaTypes();

    /**
     * Implementations must determine whether the resource can be read as the
     * specified type and mediaType.
     */
    boolean canRead(Class<?> type, MediaType mediaType);

    /**
     * Implementations must determine whether the resource can be written as the
     * specified type and mediaType.
     */
    boolean canWrite(Class<?> type, MediaType mediaType);

    /**
     * Declares HttpMessageNotReadableException for content that cannot be read as the requested
     * type.
     */
    T readFrom(Class<? extends T> type, HttpInputMessage source) throws IOException, HttpMessageNotReadableException;

    /**
     * Writes object as mediaType and declares HttpMessageNotWritableException for values it cannot
     * write.
     */
    void writeTo(T object,
                 MediaType mediaType, HttpOutputMessage outputMessage) throws IOException, HttpMessageNotWritableException;

}
