// Stand-in for Realm's OsSchemaInfo, the schema of a whole store (see ../Realm.java).
package io.realm.internal;

public class OsSchemaInfo {
}
