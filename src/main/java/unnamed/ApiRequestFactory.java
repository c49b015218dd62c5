/*
 * Declares a factory that builds typed data-transport handles from a name, a payload type and a
 * converter to bytes; one variant also takes an encoding.
 */
package unnamed;

import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.Transformer;
import com.google.android.datatransport.Transport;

public interface ApiRequestFactory {
    @Deprecated
    <T> Transport<T> fetch(String method, Class<T> type, Transformer<T, byte[]> converter);

    <T> Transport<T> fetchWithHeaders(String method, Class<T> type, Encoding headers, Transformer<T, byte[]> converter);
}
