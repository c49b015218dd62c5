/*
 * Subscribes to one client area on a TaskScheduler task. When the repository returns the
 * subscribed area, it schedules a reload of the area list and posts an AreaSubscribedTask with
 * that area through ThreadRunner. Any throwable is passed to the default uncaught exception
 * handler.
 */
package network.amy.util.helpers;

import com.fleeber.api.domain.provider.ClientArea;

import unnamed.ClientAreaRepository;
import unnamed.ThreadRunner;
import unnamed.TaskScheduler;

class AreaLookupTask extends TaskScheduler.Task {

    final ProviderHelper provider;

    final Long areaId;

    AreaLookupTask(final ProviderHelper provider, final String id, final long delay, final String serial, final Long areaId) {
        super(id, delay, serial);
        this.provider = provider;
        this.areaId = areaId;
    }

    @Override
    public void runTask() {
        try {
            // The cast holds because ProviderHelper stores a ClientAreaRepository in repository.
            final ClientArea subscribedArea = ((ClientAreaRepository)this.provider.repository).subscribe(this.areaId);

            if (subscribedArea != null) {
                // Reload the area list and report the subscribed area.
                TaskScheduler.execute(new ClientAreaListTask(this.provider, "", 0, ""));
                ThreadRunner.runTask("", new AreaSubscribedTask(provider, subscribedArea), 0L);
            }
        } catch (Throwable t) {
            // Handing the throwable to the default handler treats it like an uncaught exception
            // instead of dropping it inside the task.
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
