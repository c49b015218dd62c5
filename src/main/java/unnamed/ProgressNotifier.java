package unnamed;

/**
 * Holds the progress of a running job and the listener that is told about it.
 */
class ProgressNotifier {

    /** Told about progress; null until one is set. */
    Listener listener;

    /** Progress so far, from 0 to 100. */
    int percent;

    /**
     * Receives the progress of a job.
     */
    interface Listener {
    }
}
