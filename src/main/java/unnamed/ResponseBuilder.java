package unnamed;

abstract class ResponseBuilder {

    abstract Payload<?> getBody();

    public abstract String getUrl();

    /**
     * Return types: getStatus returns Headers, and getHeaders returns a RequestContext.
     */
    public abstract Headers getStatus();

    public abstract RequestContext getHeaders();

    abstract Converter<?, byte[]> getDeserializer();

    public static abstract class Builder {
    }

}
