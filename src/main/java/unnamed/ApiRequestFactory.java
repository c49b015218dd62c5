package unnamed;

public interface ApiRequestFactory {
    @Deprecated
    <T> Request2<T> fetch(String method, Class<T> type, Converter<T, byte[]> converter);

    <T> Request2<T> fetchWithHeaders(String method, Class<T> type, Headers headers, Converter<T, byte[]> converter);
}
