// Stand-in for Realm's RealmObjectProxy, the interface of the generated managed proxies (see
// ../Realm.java). The in-memory store makes no proxies.
package io.realm.internal;

public interface RealmObjectProxy {

    void realm$injectObjectContext();

    /**
     * An object already copied out of the store, at the depth it was copied.
     */
    class CacheData<E> {
        public int minDepth;
        public final E object;

        public CacheData(int minDepth, E object) {
            this.minDepth = minDepth;
            this.object = object;
        }
    }
}
