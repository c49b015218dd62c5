// Stand-in for React Native's bridge (com.facebook.react:react-android): its bridge needs native
// libraries that don't load on the JVM, and the project has no JS bundle. The root view is a plain
// view: it keeps the component's name and initial properties, and shows nothing.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The view a React component renders into.
 */
public class ReactRootView extends FrameLayout {

    private String jsModuleName;
    private Bundle appProperties;

    public ReactRootView(Context context) {
        super(context);
    }

    public ReactRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName,
                                      Bundle initialProperties) {
        this.jsModuleName = moduleName;
        this.appProperties = initialProperties;
    }

    public String getJSModuleName() {
        return jsModuleName;
    }

    public Bundle getAppProperties() {
        return appProperties;
    }
}
