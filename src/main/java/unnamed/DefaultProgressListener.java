package unnamed;

/**
 * The listener a ProgressNotifier is given when the caller sets none of its own.
 */
class DefaultProgressListener implements ProgressNotifier.Listener {
}
