// Stand-in for Realm (io.realm:realm-android-library), whose core is native and doesn't load on
// the JVM. An in-memory store backs the members the code calls.
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The default store: objects kept in memory per class, shared by every instance. A stored object
 * is the managed object itself, so changing it inside a transaction changes the store.
 */
public class Realm {

    private static final Map<Class<?>, List<Object>> STORE = new LinkedHashMap<>();

    /**
     * Work done as one write.
     */
    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm() {
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    /**
     * Runs the transaction on the calling thread; writes are serialised across threads.
     */
    public void executeTransaction(Transaction transaction) {
        synchronized (STORE) {
            transaction.execute(this);
        }
    }

    public void deleteAll() {
        synchronized (STORE) {
            STORE.clear();
        }
    }

    public void close() {
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    /**
     * Stores the object, or copies its fields into the stored one with the same primary key.
     * Returns the managed object.
     */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        synchronized (STORE) {
            Field key = primaryKey(object.getClass());
            Object id = read(key, object);
            for (Object stored : objects(object.getClass())) {
                if (stored == object) {
                    return object;
                }
                if (id != null && id.equals(read(key, stored))) {
                    copyFields(object, stored);
                    @SuppressWarnings("unchecked")
                    E managed = (E) stored;
                    return managed;
                }
            }
            objects(object.getClass()).add(object);
            return object;
        }
    }

    /**
     * An unmanaged copy of a stored object: changing it leaves the store as it is.
     */
    public <E extends RealmModel> E copyFromRealm(E object) {
        try {
            @SuppressWarnings("unchecked")
            E copy = (E) object.getClass().getDeclaredConstructor().newInstance();
            copyFields(object, copy);
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static List<Object> objects(Class<?> clazz) {
        List<Object> objects = STORE.get(clazz);
        if (objects == null) {
            objects = new ArrayList<>();
            STORE.put(clazz, objects);
        }
        return objects;
    }

    static List<Object> snapshot(Class<?> clazz) {
        synchronized (STORE) {
            return new ArrayList<>(objects(clazz));
        }
    }

    static void remove(Object object) {
        synchronized (STORE) {
            List<Object> objects = objects(object.getClass());
            for (int i = 0; i < objects.size(); i++) {
                if (objects.get(i) == object) {
                    objects.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * The field of that name in the model class or its model superclasses; Realm refuses a field
     * that the model doesn't have.
     */
    static Field field(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + clazz.getSimpleName());
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + clazz.getSimpleName());
    }

    private static void copyFields(Object from, Object to) {
        for (Class<?> c = from.getClass(); c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    field.set(to, field.get(from));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
