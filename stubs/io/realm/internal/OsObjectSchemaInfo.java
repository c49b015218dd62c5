// Stand-in for Realm's OsObjectSchemaInfo, the schema of one model class (see ../Realm.java).
package io.realm.internal;

public class OsObjectSchemaInfo {
}
