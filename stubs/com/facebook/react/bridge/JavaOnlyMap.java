// Stand-in for React Native's bridge (com.facebook.react:react-android): its bridge needs native
// libraries that don't load on the JVM, and the project has no JS bundle. Maps are plain Java maps.
package com.facebook.react.bridge;

import java.util.HashMap;

/**
 * A map kept in a plain HashMap, as React Native's own JavaOnlyMap is.
 */
public class JavaOnlyMap implements WritableMap {

    private final HashMap<String, Object> backingMap = new HashMap<>();

    @Override
    public void putBoolean(String key, boolean value) {
        backingMap.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        backingMap.put(key, value);
    }

    @Override
    public void putString(String key, String value) {
        backingMap.put(key, value);
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        return new HashMap<>(backingMap);
    }

    @Override
    public String toString() {
        return backingMap.toString();
    }
}
