package unnamed;

public final class ExecuteTask
implements TaskGuard.Task {
    public final RequestProcessor processor;
    public final Request request;
    public final ResponseCallback callback;

    public ExecuteTask(final RequestProcessor requestProcessor, final Request request, final ResponseCallback responseCallback) {
        this.processor = requestProcessor;
        this.request = request;
        this.callback = responseCallback;
    }

    @Override
    public final Object execute() {
        // Any result reaches the caller only through the callback, so execute always returns null.
        this.processor.process(this.request, this.callback);
        return null;
    }
}
