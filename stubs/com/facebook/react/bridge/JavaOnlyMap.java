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
    public void putDouble(String key, double value) {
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
    public boolean hasKey(String name) {
        return backingMap.containsKey(name);
    }

    @Override
    public ReadableType getType(String name) {
        Object value = backingMap.get(name);
        if (value == null) {
            return ReadableType.Null;
        } else if (value instanceof Boolean) {
            return ReadableType.Boolean;
        } else if (value instanceof Number) {
            return ReadableType.Number;
        } else if (value instanceof String) {
            return ReadableType.String;
        }
        return ReadableType.Map;
    }

    @Override
    public boolean getBoolean(String name) {
        return (Boolean) backingMap.get(name);
    }

    @Override
    public int getInt(String name) {
        return ((Number) backingMap.get(name)).intValue();
    }

    @Override
    public String getString(String name) {
        return (String) backingMap.get(name);
    }

    @Override
    public String toString() {
        return backingMap.toString();
    }
}
