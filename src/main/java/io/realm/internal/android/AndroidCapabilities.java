/*
 * Records, at construction, the calling thread's Looper and whether the thread's name marks it as
 * an IntentService worker. It then reports whether change notifications can be delivered on that
 * thread and whether it is the main thread. Both facts are fixed in the constructor, so an
 * instance describes only the thread that created it.
 */
package io.realm.internal.android;

import android.os.Looper;

public class AndroidCapabilities
        implements io.realm.internal.Capabilities {

    private final Looper looper;
    private final boolean isIntentServiceThread;

    public AndroidCapabilities() {
        // Looper.myLooper() returns null on a thread that has no looper, and both checks below
        // treat that as unable to deliver.
        looper = Looper.myLooper();
        String threadName = Thread.currentThread().getName();
        if (threadName != null) {
            // A name such as "IntentService[Upload]" sets the flag, while a null name counts as
            // not IntentService.
            isIntentServiceThread = threadName.startsWith("IntentService[");
        } else {
            isIntentServiceThread = false;
        }
    }

    public boolean canDeliverNotification() {
        return looper != null && !isIntentServiceThread;
    }

    public void checkCanDeliverNotification(String message) {
        if (looper == null) {
            // With a null message the exception text is empty rather than the explanation.
            throw new IllegalStateException(message != null
                    ? message + " " + "Realm cannot be automatically updated on a thread without a looper." : "");
        }

        // Throw if it is a valid looper and it's called from IntentService.
        if (isIntentServiceThread) {
            throw new IllegalStateException(message != null
                    ? message + " " + "Realm cannot be automatically updated on an IntentService thread." : ""
            );
        }
    }

    public boolean isMainThread() {
        // Compares by identity with the process's main looper, so a thread without a looper yields
        // false.
        return looper != null && looper == Looper.getMainLooper();
    }
}
