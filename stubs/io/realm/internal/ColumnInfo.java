// Stand-in for Realm's ColumnInfo, the column keys of a model's table (see ../Realm.java). The
// in-memory store has no tables.
package io.realm.internal;

public abstract class ColumnInfo {
}
