// Stand-in for React Native's bridge (com.facebook.react:react-android): its bridge needs native
// libraries that don't load on the JVM, and the project has no JS bundle. Maps are plain Java maps.
package com.facebook.react.bridge;

/**
 * Creates the maps handed to JS.
 */
public class Arguments {

    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }
}
