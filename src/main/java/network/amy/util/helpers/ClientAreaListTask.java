/*
 * Loads the client area list on a TaskScheduler task through the provider's repository. A non-null
 * list is handed to a ClientAreaListRunnable posted through ThreadRunner. Any throwable goes to
 * the default uncaught exception handler.
 */
package network.amy.util.helpers;

import com.fleeber.api.domain.provider.ClientArea;

import java.util.List;

import unnamed.ClientAreaRepository;
import unnamed.ThreadRunner;
import unnamed.TaskScheduler;

class ClientAreaListTask extends TaskScheduler.Task {

    final ProviderHelper provider;

    ClientAreaListTask(final ProviderHelper provider, final String id, final long delay, final String serial) {
        super(id, delay, serial);
        this.provider = provider;
    }

    @Override
    public void runTask() {
        try {
            // The cast holds because ProviderHelper stores a ClientAreaRepository in repository.
            final List<ClientArea> areas = ((ClientAreaRepository)this.provider.repository).getClientAreas();

            if (areas != null) {
                // Let's dispatch loading complete Runnable.
                ThreadRunner.runTask("", new ClientAreaListRunnable(provider, areas), 0L);
            }
        } catch (Throwable t) {
            // Forwards the throwable to the default handler so the failure is not lost inside the
            // task.
            Thread
                currentThread =
                Thread.currentThread();
            Thread.UncaughtExceptionHandler
                defaultHandler =
                Thread.getDefaultUncaughtExceptionHandler();

            defaultHandler.uncaughtException(currentThread, t);
        }
    }
}
