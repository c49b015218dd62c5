package network.amy.adapters;

import unnamed.PositionRepository;
import unnamed.TaskScheduler;
import unnamed.ThreadRunner;

class ConfirmApplicationTask extends TaskScheduler.Task {
    final BandApplicationAdapter owner;
    final String name;
    final String message;
    final Long applicationId;

    ConfirmApplicationTask(BandApplicationAdapter owner, String taskId, long timeout, String waitId, String name, String message, Long applicationId) {
        super(taskId, timeout, waitId);
        this.owner = owner;
        this.name = name;
        this.message = message;
        this.applicationId = applicationId;
    }

    @Override
    public void runTask() {
        try {

            // Accepts the application off the UI thread. A null result means no dialog is shown.
            if (((PositionRepository) owner.repository).acceptApplication(applicationId) != null) {
                // AlertDialog must be created on the UI thread, so the dialog is posted there with
                // no delay.
                ThreadRunner.runTask("", new AcceptedDialogRunnable(owner, name, message), 0L);
            }
        } catch (Throwable th) {
            // Failures go to the default uncaught-exception handler, not to the user.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), th);
        }
    }
}
