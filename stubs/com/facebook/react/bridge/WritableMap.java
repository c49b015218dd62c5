// Stand-in for React Native's bridge (com.facebook.react:react-android): its bridge needs native
// libraries that don't load on the JVM, and the project has no JS bundle. Maps are plain Java maps.
package com.facebook.react.bridge;

/**
 * A map that Java fills before handing it to JS.
 */
public interface WritableMap extends ReadableMap {

    void putBoolean(String key, boolean value);

    void putInt(String key, int value);

    void putDouble(String key, double value);

    void putString(String key, String value);
}
