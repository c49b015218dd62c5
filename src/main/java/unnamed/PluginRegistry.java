package unnamed;

public final class PluginRegistry implements LoyaltyApi
{
    private RestClient pipeline = new RestClient();

    public PluginRegistry()
    {
        // The default converters are cleared, so only these four are used, in the order they are
        // added.
        pipeline.getMessageConverters().clear();

        pipeline.getMessageConverters().add(new ByteArrayMessageConverter());
        pipeline.getMessageConverters().add(new StringMessageConverter());
        pipeline.getMessageConverters().add(new FormMessageConverter());
        Strings.addConverters(pipeline.getMessageConverters());
    }

    /**
     * The handler is ignored, so errors reach callers as the client raises them.
     */
    @Override public void configure(ErrorHandler handler)
    {
        // No error handler is used by this client.
    }

    public RestClient getPipeline()
    {
        return pipeline;
    }
}
