/*
 * Owns a RestTemplate whose message converters are rebuilt in the constructor: the defaults are
 * cleared, then byte-array, String and form converters are added in that order, followed by
 * whatever Strings.addConverters appends. getPipeline returns that same template each time.
 */
package unnamed;

import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public final class PluginRegistry implements RestClientErrorHandling
{
    private RestTemplate pipeline = new RestTemplate();

    public PluginRegistry()
    {
        // Clearing first means only the converters listed below apply, and RestTemplate tries them
        // in list order.
        pipeline.getMessageConverters().clear();

        pipeline.getMessageConverters().add(new ByteArrayHttpMessageConverter());
        pipeline.getMessageConverters().add(new StringHttpMessageConverter());
        pipeline.getMessageConverters().add(new FormHttpMessageConverter());
        Strings.addConverters(pipeline.getMessageConverters());
    }

    @Override public void setRestErrorHandler(RestErrorHandler handler)
    {
        // No error handler is used by this client.
    }

    public RestTemplate getPipeline()
    {
        return pipeline;
    }
}
