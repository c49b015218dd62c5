// Stand-in for Realm's Row, a row of a model's table (see ../Realm.java).
package io.realm.internal;

public interface Row {
}
