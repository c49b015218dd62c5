/*
 * Runnable that reads the owner's listener when it runs: a listener of another type throws
 * ClassCastException and a null one NullPointerException.
 */
package unnamed;

import java.util.Objects;

class NotifyTask implements Runnable {
    final ProgressNotifier owner;
    final long delayMs;

    NotifyTask(ProgressNotifier owner, long delayMs) {
        this.owner = owner;
        this.delayMs = delayMs;
    }

    @Override
    public void run() {

        ProgressNotifier.Listener listener = owner.listener;

        Objects.requireNonNull((DefaultProgressListener) listener);
    }
}
