/*
 * Accepts one application through the owner's repository. On a non-null result it hands
 * AcceptedDialogRunnable to ThreadRunner with an empty id and zero delay; a null result does
 * nothing.
 */
package network.amy.adapters;

import unnamed.PositionRepository;
import unnamed.TaskScheduler;
import unnamed.ThreadRunner;

class ConfirmApplicationTask extends TaskScheduler.Task {
    final BandApplicationAdapter owner;
    final String applicantName;
    final String title;
    final Long applicationId;

    ConfirmApplicationTask(BandApplicationAdapter owner, String taskId, long timeout, String waitId, String applicantName, String title, Long applicationId) {
        super(taskId, timeout, waitId);
        this.owner = owner;
        this.applicantName = applicantName;
        this.title = title;
        this.applicationId = applicationId;
    }

    @Override
    public void runTask() {
        try {

            // The cast needs owner.repository to be a PositionRepository, which the
            // BandApplicationAdapter constructor sets.
            if (((PositionRepository) owner.repository).acceptApplication(applicationId) != null) {
                ThreadRunner.runTask("", new AcceptedDialogRunnable(owner, applicantName, title), 0L);
            }
        } catch (Throwable th) {
            // Any failure, the cast included, goes to the default uncaught-exception handler
            // instead of leaving runTask.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), th);
        }
    }
}
