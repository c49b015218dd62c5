/*
 * Removes one open position through the owner's PositionRepository. It broadcasts "reloadList"
 * only when the call returns non-null, so the position list refreshes.
 */
package network.amy.adapters;

import android.content.Intent;

import unnamed.PositionRepository;
import unnamed.TaskScheduler;

class RemovePositionTask extends TaskScheduler.Task {
    final PositionListAdapter owner;
    final Long positionId;

    RemovePositionTask(PositionListAdapter owner, String taskId, long timeout, String waitId, Long positionId) {
        super(taskId, timeout, waitId);
        this.owner = owner;
        this.positionId = positionId;
    }

    @Override
    public void runTask() {
        try {

            if (((PositionRepository) owner.repository).removePosition(positionId) != null) {
                owner.context.sendBroadcast(new
                        Intent("reloadList"));
            }
        } catch (Throwable th) {
            // Any failure is handed to the current thread's default uncaught-exception handler
            // instead of leaving runTask.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), th);
        }
    }
}
