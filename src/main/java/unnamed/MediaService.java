package unnamed;

import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import org.androidannotations.rest.spring.api.RestErrorHandler;
import org.springframework.web.client.RestTemplate;

/**
 * The profile screen's media client. The screen only sets up its timeouts, interceptors and error
 * handler; no call goes through it yet.
 */
public final class MediaService implements RestClientErrorHandling {

    private RestTemplate client = new RestTemplate();

    private RestErrorHandler errorHandler;

    public MediaService() {
        // The default converters are removed so only those added by Strings.addConverters read and
        // write bodies.
        client.getMessageConverters().clear();
        Strings.addConverters(client.getMessageConverters());
    }

    @Override
    public void setRestErrorHandler(RestErrorHandler handler) {
        errorHandler = handler;
    }

    public RestTemplate getClient() {
        return client;
    }
}
