// Stand-in for Realm's Util (see ../Realm.java): only the member the copied mediator calls.
package io.realm.internal;

import io.realm.RealmModel;

public class Util {

    /**
     * The model class of a generated proxy class is its superclass; any other class is its own.
     */
    @SuppressWarnings("unchecked")
    public static Class<? extends RealmModel> getOriginalModelClass(Class<? extends RealmModel> clazz) {
        if (RealmObjectProxy.class.isAssignableFrom(clazz)) {
            return (Class<? extends RealmModel>) clazz.getSuperclass();
        }
        return clazz;
    }
}
