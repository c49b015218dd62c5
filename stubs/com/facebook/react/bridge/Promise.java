// Stand-in for React Native's bridge (com.facebook.react:react-android): its bridge needs native
// libraries that don't load on the JVM, and the project has no JS bundle.
package com.facebook.react.bridge;

/**
 * The answer a native method owes to the JS call that passed it.
 */
public interface Promise {

    void resolve(Object value);

    void reject(String code, String message);
}
