package unnamed;

/** A NextRequestResponse holding the wait read from the server's reply. */
final class NextRequestWait extends NextRequestResponse {

    private final long nextRequestWaitMillis;

    NextRequestWait(long nextRequestWaitMillis) {
        this.nextRequestWaitMillis = nextRequestWaitMillis;
    }

    @Override
    public long getNextRequestWaitMillis() {
        return nextRequestWaitMillis;
    }
}
