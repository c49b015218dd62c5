/*
 * Interface combining Closeable and Spring's HttpMessage headers with reads of the next string and
 * the next int.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import org.springframework.http.HttpMessage;

public interface JsonReader2 extends Closeable, HttpMessage {

    public abstract String nextString() throws IOException;

    public abstract int nextInt() throws IOException;


}
