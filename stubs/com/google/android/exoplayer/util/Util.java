// Stand-in for ExoPlayer r1 (com.google.android.exoplayer), which no registry here serves.
// Playback sits over android.media.MediaPlayer; only the members the app and its copies call.
package com.google.android.exoplayer.util;

import android.content.Context;
import android.os.Build;

/**
 * Helpers of the player.
 */
public final class Util {

    private Util() {
    }

    /**
     * The user agent that the player sends: the application name, then the platform.
     */
    public static String getUserAgent(Context context, String applicationName) {
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
