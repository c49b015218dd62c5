// Stand-in for Realm (io.realm:realm-android-library), whose core is native and doesn't load on
// the JVM. An in-memory store backs the members the code calls.
package io.realm;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The default store: objects kept in memory per class, shared by every instance.
 */
public class Realm {

    private static final Map<Class<?>, List<Object>> STORE = new LinkedHashMap<>();

    /**
     * Work done as one write.
     */
    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm() {
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    /**
     * Runs the transaction on the calling thread; writes are serialised across threads.
     */
    public void executeTransaction(Transaction transaction) {
        synchronized (STORE) {
            transaction.execute(this);
        }
    }

    public void deleteAll() {
        synchronized (STORE) {
            STORE.clear();
        }
    }
}
