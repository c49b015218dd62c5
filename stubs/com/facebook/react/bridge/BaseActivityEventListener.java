// Stand-in for React Native's bridge (com.facebook.react:react-android): its bridge needs native
// libraries that don't load on the JVM, and the project has no JS bundle.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Intent;

/**
 * An ActivityEventListener that ignores what it isn't given an override for.
 */
public class BaseActivityEventListener implements ActivityEventListener {

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
