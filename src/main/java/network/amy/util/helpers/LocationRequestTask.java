package network.amy.util.helpers;

import unnamed.TaskScheduler;

/**
 * Looks for the device location on the scheduler before a login goes on. Any Throwable goes to
 * the default uncaught-exception handler.
 */
class LocationRequestTask extends TaskScheduler.Task {

    final ActivityHost host;

    LocationRequestTask(ActivityHost host, String id, long delay, String serial) {
        super(id, delay, serial);
        this.host = host;
    }

    @Override
    public void runTask() {
        try {
            host.requestLocation();
        } catch (Throwable throwable) {
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            handler.uncaughtException(Thread.currentThread(), throwable);
        }
    }
}
