package io.realm.internal.android;

import android.os.Looper;

/**
 * Captures the creating thread's looper and whether it is an IntentService worker; both stay
 * fixed, so construct this on the thread it describes.
 */
public class a
        implements io.realm.internal.Capabilities {

    private final Looper a;
    private final boolean b;

    public a() {
        a = Looper.myLooper();
        String threadName = Thread.currentThread().getName();
        if (threadName != null) {
            b = threadName.startsWith("IntentService[");
        } else {
            b = false;
        }
    }

    /**
     * True only for a looper thread that is not an IntentService thread.
     */
    public boolean canDeliverNotification() {
        return a != null && !b;
    }

    public void checkCanDeliverNotification(String message) {
        if (a == null) {
            throw new IllegalStateException(message != null
                    ? message + " " + "Realm cannot be automatically updated on a thread without a looper." : "");
        }

        // Throw if it is a valid looper and it's called from IntentService.
        if (b) {
            throw new IllegalStateException(message != null
                    ? message + " " + "Realm cannot be automatically updated on an IntentService thread." : ""
            );
        }
    }

    public boolean isMainThread() {
        return a != null && a == Looper.getMainLooper();
    }
}
