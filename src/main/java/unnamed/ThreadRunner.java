package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public final class ThreadRunner {

    private ThreadRunner() {
    }

    /**
     * Posts the runnable to the main looper; it runs after the delay, never inline.
     */
    public static void runTask(String id, Runnable runnable, long delay) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delay);
    }
}
