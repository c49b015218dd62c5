// Stand-in for React Native's bridge (com.facebook.react:react-android): its bridge needs native
// libraries that don't load on the JVM, and the project has no JS bundle.
package com.facebook.react.bridge;

/**
 * The kinds of value a map from JS holds.
 */
public enum ReadableType {
    Null, Boolean, Number, String, Map, Array
}
