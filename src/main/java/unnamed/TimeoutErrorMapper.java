package unnamed;

public final class TimeoutErrorMapper implements Futures.Mapper {
    public static final TimeoutErrorMapper INSTANCE = new TimeoutErrorMapper();

    @Override
    public final Object apply(Object obj) {
        Throwable th = (Throwable) obj;
        int i = Futures.timeoutLimit;
        throw new DataException("Timed out while trying to open db.", th);
    }

    private TimeoutErrorMapper() {
    }
}
