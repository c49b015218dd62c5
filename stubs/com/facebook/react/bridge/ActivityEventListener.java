// Stand-in for React Native's bridge (com.facebook.react:react-android): its bridge needs native
// libraries that don't load on the JVM, and the project has no JS bundle.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Intent;

/**
 * Gets the results of the activities that modules start.
 */
public interface ActivityEventListener {

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
