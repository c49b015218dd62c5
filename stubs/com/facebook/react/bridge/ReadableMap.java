// Stand-in for React Native's bridge (com.facebook.react:react-android): its bridge needs native
// libraries that don't load on the JVM, and the project has no JS bundle. Maps are plain Java maps.
package com.facebook.react.bridge;

import java.util.HashMap;

/**
 * A map handed between Java and JS.
 */
public interface ReadableMap {

    HashMap<String, Object> toHashMap();

    boolean hasKey(String name);

    ReadableType getType(String name);

    boolean getBoolean(String name);

    int getInt(String name);

    String getString(String name);
}
