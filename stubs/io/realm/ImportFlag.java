// Stand-in for Realm's ImportFlag, options of a copy into the store (see Realm.java).
package io.realm;

public enum ImportFlag {
    CHECK_SAME_VALUES_BEFORE_SET
}
