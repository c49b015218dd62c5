package unnamed;

import com.google.android.datatransport.Encoding;
import java.util.Set;

public interface TypeSetProvider
{
    /**
     * Returns the keys as a Set, so no key is reported twice.
     */
    Set<Encoding> getKeys();
}
