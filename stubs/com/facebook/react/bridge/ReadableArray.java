// Stand-in for React Native's bridge (com.facebook.react:react-android): its bridge needs native
// libraries that don't load on the JVM, and the project has no JS bundle. Arrays are plain lists.
package com.facebook.react.bridge;

import java.util.ArrayList;

/**
 * An array handed from JS to Java.
 */
public interface ReadableArray {

    int size();

    ArrayList<Object> toArrayList();
}
