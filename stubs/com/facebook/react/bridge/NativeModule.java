// Stand-in for React Native's bridge (com.facebook.react:react-android): its bridge needs native
// libraries that don't load on the JVM, and the project has no JS bundle.
package com.facebook.react.bridge;

/**
 * A Java module that JS reaches by its name.
 */
public interface NativeModule {

    String getName();
}
