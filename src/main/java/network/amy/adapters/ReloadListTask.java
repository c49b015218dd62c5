/*
 * Declines one application through the owner's PositionRepository. Only when that call returns
 * non-null does it broadcast "reloadList"; a null result sends nothing.
 */
package network.amy.adapters;

import android.content.Intent;

import unnamed.PositionRepository;
import unnamed.TaskScheduler;

class ReloadListTask extends TaskScheduler.Task {
    final BandApplicationAdapter owner;
    final Long applicationId;

    ReloadListTask(BandApplicationAdapter owner, String taskId, long timeout, String waitId, Long applicationId) {
        super(taskId, timeout, waitId);
        this.owner = owner;
        this.applicationId = applicationId;
    }

    @Override
    public void runTask() {
        try {

            if (((PositionRepository) owner.repository).declineApplication(applicationId) != null) {
                owner.context.sendBroadcast(new
                        Intent("reloadList"));
            }
        } catch (Throwable th) {
            // Failures, including the cast of owner.repository, go to the default
            // uncaught-exception handler rather than out of runTask.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), th);
        }
    }
}
