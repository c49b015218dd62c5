// Stand-in for Realm's RealmObject, the base of the model classes (see Realm.java).
package io.realm;

public abstract class RealmObject implements RealmModel {

    /**
     * Removes this object from the store.
     */
    public final void deleteFromRealm() {
        Realm.remove(this);
    }
}
