package unnamed;

public final class TimeoutExceptionMapper implements SQLiteEventStore.Function {
    public static final TimeoutExceptionMapper INSTANCE = new TimeoutExceptionMapper();

    private TimeoutExceptionMapper() {}

    @Override
    public final Object apply(Object obj) {
        Throwable it = (Throwable) obj;
        int i = SQLiteEventStore.l;
        throw new SynchronizationException("Timed out while trying to acquire the lock.", it);
    }
}
