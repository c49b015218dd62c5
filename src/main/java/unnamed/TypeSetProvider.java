package unnamed;

import com.google.android.datatransport.Encoding;
import java.util.Set;

public interface TypeSetProvider
{
    /**
     * Returns the supported encodings as a Set, so none is reported twice.
     */
    Set<Encoding> getSupportedEncodings();
}
