package unnamed;

import java.util.Set;

public interface TypeSetProvider
{
    /**
     * Returns the keys as a Set, so no key is reported twice.
     */
    Set<nl> getKeys();
}
