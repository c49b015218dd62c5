// Stand-in for Realm's Capabilities, what a thread can do with Realm's change notifications (see
// ../Realm.java).
package io.realm.internal;

public interface Capabilities {

    boolean canDeliverNotification();

    void checkCanDeliverNotification(String exceptionMessage);

    boolean isMainThread();
}
