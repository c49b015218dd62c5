// Stand-in for Realm's RealmObjectProxy, the interface of the generated managed proxies (see
// ../Realm.java). The in-memory store makes no proxies.
package io.realm.internal;

public interface RealmObjectProxy {

    void realm$injectObjectContext();
}
