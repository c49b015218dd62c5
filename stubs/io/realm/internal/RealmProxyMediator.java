// Stand-in for Realm's RealmProxyMediator, which the generated code extends to create, copy and
// describe the proxies of a store's model classes (see ../Realm.java). The in-memory store uses
// none; the members are those the copied FilteredRealmMediator overrides and calls.
package io.realm.internal;

import io.realm.ImportFlag;
import io.realm.Realm;
import io.realm.RealmModel;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Only getSimpleClassName has a body. It maps a generated proxy class back to its model class
 * through Util, then leaves the name to the subclass's getSimpleClassNameImpl. Every other member
 * is abstract.
 */
public abstract class RealmProxyMediator {

    public abstract Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap();

    public abstract ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo osSchemaInfo);

    public String getSimpleClassName(Class<? extends RealmModel> clazz) {
        return getSimpleClassNameImpl(Util.getOriginalModelClass(clazz));
    }

    protected abstract String getSimpleClassNameImpl(Class<? extends RealmModel> clazz);

    public abstract <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo,
            boolean acceptDefaultValue, List<String> excludeFields);

    public abstract Set<Class<? extends RealmModel>> getModelClasses();

    public abstract <E extends RealmModel> E copyOrUpdate(Realm realm, E object, boolean update,
            Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags);

    public abstract void insertOrUpdate(Realm realm, RealmModel object, Map<RealmModel, Long> cache);

    public abstract void insertOrUpdate(Realm realm, Collection<? extends RealmModel> objects);

    public abstract <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth,
            Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache);

    public abstract <E extends RealmModel> boolean isEmbedded(Class<E> clazz);

    public abstract <E extends RealmModel> void updateEmbeddedObject(Realm realm, E unmanagedObject, E managedObject,
            Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags);

    public abstract boolean transformerApplied();
}
