// Stand-in for React Native's bridge (com.facebook.react:react-android): its bridge needs native
// libraries that don't load on the JVM, and the project has no JS bundle.
package com.facebook.react.uimanager;

/**
 * Makes the native views that JS places by the manager's name.
 */
public abstract class ViewManager {

    public abstract String getName();
}
