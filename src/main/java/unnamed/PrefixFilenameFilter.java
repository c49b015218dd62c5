/*
 * Filename filter that accepts names starting with a given prefix; the directory argument is not
 * consulted.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

import com.getkeepsafe.relinker.ReLinkerInstance;

class PrefixFilenameFilter implements FilenameFilter {
    final String prefix;

    PrefixFilenameFilter(ReLinkerInstance reLinkerInstance, String subPrefix) {
        this.prefix = subPrefix;
    }

    @Override
    public boolean accept(File dir, String name) {
        // The match is case-sensitive, through String.startsWith.
        return name.startsWith(prefix);
    }
}
