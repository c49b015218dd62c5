package network.amy.util.helpers;

import unnamed.TaskScheduler;

/**
 * Calls host.refresh() on the scheduler. Any Throwable goes to the default uncaught-exception
 * handler.
 */
class RefreshTask extends TaskScheduler.Task {

    final ActivityHost host;

    RefreshTask(ActivityHost host, String refreshLatch, long period, String refreshTask) {
        super(refreshLatch, period, refreshTask);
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
