// Stand-in for Realm's RealmModel: the mark of a model class (see Realm.java).
package io.realm;

public interface RealmModel {
}
