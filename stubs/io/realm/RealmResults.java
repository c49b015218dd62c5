// Stand-in for Realm's RealmResults: the objects a query found, in store order (see Realm.java).
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmResults<E> extends ArrayList<E> {

    RealmResults(List<E> found) {
        super(found);
    }

    /**
     * Removes every found object from the store; the results are empty afterwards.
     */
    public boolean deleteAllFromRealm() {
        for (E object : this) {
            Realm.remove(object);
        }
        boolean deleted = !isEmpty();
        clear();
        return deleted;
    }
}
