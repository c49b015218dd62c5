// Stand-in for React Native's bridge (com.facebook.react:react-android): its bridge needs native
// libraries that don't load on the JVM, and the project has no JS bundle.
package com.facebook.react.bridge;

import android.content.Context;

/**
 * The React context over the application.
 */
public class ReactApplicationContext extends ReactContext {

    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }
}
