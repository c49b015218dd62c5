package unnamed;

import java.io.IOException;
import java.lang.reflect.Type;
import org.springframework.http.HttpInputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;

/**
 * Reads objects of a given type from a response.
 *
 * @param <T> the object's type
 */
public interface ObjectConverter<T> extends HttpMessageConverter<T> {

    /**
     * Determines if the converter may handle the class inputted.
     *
     * @param from The {@link Type}
     * @param clazz The {@link Class}
     * @param mediaType The media type of the content
     * @return true or false
     */
    boolean canHandle(Type from, Class<?> clazz, MediaType mediaType);

    /**
     * Reads the object.
     *
     * @param type The class path
     * @param clazz The raw class
     * @param response The response
     * @return an object
     * @throws IOException
     */
    T read(Type type, Class<?> clazz, HttpInputMessage response) throws IOException, HttpMessageNotReadableException;
}
