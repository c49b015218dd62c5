// Stand-in for Realm's RealmList: a list of linked objects, kept inside the object that holds it
// (see Realm.java).
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
