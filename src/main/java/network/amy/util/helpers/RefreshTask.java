/*
 * Scheduler task that calls ActivityHost.refresh and sends any failure to the default
 * uncaught-exception handler on the current thread.
 */
package network.amy.util.helpers;

import unnamed.TaskScheduler;

class RefreshTask extends TaskScheduler.Task {

    final ActivityHost host;

    RefreshTask(ActivityHost host, String id, long delay, String serial) {
        super(id, delay, serial);
        this.host = host;
    }

    @Override
    public void runTask() {

        try {
            host.refresh();
        } catch (Throwable throwable) {
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            handler.uncaughtException(Thread.currentThread(), throwable);
        }
    }
}
