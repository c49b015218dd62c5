package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A ComponentProvider that can also open an OutputStream for writing.
 */
public interface WritableSink extends ComponentProvider {

    /**
     * Open an {@code OutputStream} to write to.
     */
    OutputStream openOutputStream() throws IOException;


}
