/*
 * Wraps a Realm proxy mediator so that one configuration sees only a chosen subset of its model
 * classes. The constructor keeps those requested classes that the delegate also knows. Each
 * per-class operation runs checkClass against that set before forwarding its arguments to the
 * delegate unchanged. Schema lookups return only the entries for kept classes. A null delegate
 * leaves the set empty, so checked calls then reject every class.
 */
package unnamed;

import io.realm.ImportFlag;
import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;
import io.realm.internal.Util;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

// A RealmProxyMediator that filters a single Realm/configuration to only use a subset of the
// model classes.
public class FilteredRealmMediator extends RealmProxyMediator {

    private final RealmProxyMediator delegate; // Actual RealmProxyMediator object.
    /**
     * Holds only classes the delegate knows. It is unmodifiable and is returned as-is by
     * getModelClasses.
     */
    private final Set<Class<? extends RealmModel>> allowedClasses; // Set of allowed classes.

    public FilteredRealmMediator(RealmProxyMediator delegate, Collection<Class<? extends RealmModel>> allowedClasses) {
        this.delegate = delegate;

        // The delegate may not have every allowed class, so only the classes it actually
        // has are kept.
        Set<Class<? extends RealmModel>> filteredClasses = new HashSet<>();
        // With no delegate there is nothing to intersect with, so the set stays empty.
        if (delegate != null) {
            Set<Class<? extends RealmModel>> delegateClasses = delegate.getModelClasses();
            for (Class<? extends RealmModel> clazz : allowedClasses) {
                // For example, requested {A, B} and a delegate with {A, C} keep only A.
                if (delegateClasses.contains(clazz)) {
                    filteredClasses.add(clazz);
                }
            }
        }
        // Wrapped as unmodifiable because getModelClasses hands this exact set to callers.
        this.allowedClasses = Collections.unmodifiableSet(filteredClasses);

    }

    private void checkClass(Class<? extends RealmModel> clazz) {
        if (!allowedClasses.contains(clazz)) {
            // Thrown for any class outside the kept set, including classes the delegate itself
            // supports.
            throw new IllegalArgumentException(clazz.getSimpleName() + " is not part of the schema for this Realm");
        }
    }

    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E realmObject, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // Managed objects are proxy subclasses, so the original model class is recovered before
        // the check.
        checkClass(Util.getOriginalModelClass(realmObject.getClass()));
        return delegate.copyOrUpdate(realm, realmObject, update, cache, flags);
    }

    @Override
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo schemaInfo) {
        checkClass(clazz);
        return delegate.createColumnInfo(clazz, schemaInfo);
    }

    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        checkClass(Util.getOriginalModelClass(realmObject.getClass()));
        return delegate.createDetachedCopy(realmObject, maxDepth, cache);
    }

    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        // Builds a new map on each call, copying only the delegate's schema entries whose class
        // was kept.
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> map = new HashMap<>();
        for (Map.Entry<Class<? extends RealmModel>, OsObjectSchemaInfo> entry : delegate.getExpectedObjectSchemaInfoMap().entrySet()) {
            if (allowedClasses.contains(entry.getKey())) {
                map.put(entry.getKey(), entry.getValue());
            }
        }
        return map;

    }

    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return allowedClasses;
    }

    @Override
    protected String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
        checkClass(clazz);
        // After the check, the delegate's public getSimpleClassName is called rather than its Impl
        // method.
        return delegate.getSimpleClassName(clazz);
    }

    @Override
    public void insertOrUpdate(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        checkClass(Util.getOriginalModelClass(object.getClass()));
        delegate.insertOrUpdate(realm, object, cache);
    }

    @Override
    public void insertOrUpdate(Realm realm, Collection<? extends RealmModel> objects) {
        // The class is taken from the first element, so the collection must not be empty.
        checkClass(Util.getOriginalModelClass(objects.iterator().next().getClass()));
        delegate.insertOrUpdate(realm, objects);
    }

    @Override
    public <E extends RealmModel> boolean isEmbedded(Class<E> clazz) {
        // getOriginalModelClass also maps a proxy class passed here back to its model class.
        checkClass(Util.getOriginalModelClass(clazz));
        return delegate.isEmbedded(clazz);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo schema, boolean readOnly, List<String> excludeFields) {
        checkClass(clazz);
        return delegate.newInstance(clazz, baseRealm, row, schema, readOnly, excludeFields);
    }

    @Override
    public boolean transformerApplied() {
        if (delegate == null) {
            // Without a delegate this reports true instead of failing.
            return true;
        }
        return delegate.transformerApplied();
    }

    @Override
    public <E extends RealmModel> void updateEmbeddedObject(Realm realm, E unmanagedObject, E managedObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // The managed object's class is the one checked, not the unmanaged one's.
        checkClass(Util.getOriginalModelClass(managedObject.getClass()));
        delegate.updateEmbeddedObject(realm, unmanagedObject, managedObject, cache, flags);
    }
}
