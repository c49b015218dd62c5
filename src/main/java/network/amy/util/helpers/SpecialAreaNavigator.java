package network.amy.util.helpers;

import android.content.Context;

import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import unnamed.HeaderInterceptor;
import unnamed.NetworkErrorHandler;
import unnamed.TaskScheduler;

/**
 * Leads from a provider's profile to its client area: the user's areas are loaded, and the
 * provider's one opens, or the user is offered to subscribe to it.
 */
public abstract class SpecialAreaNavigator implements NetworkErrorHandler.MessageErrorListener {

    RestClientErrorHandling repository;
    HeaderInterceptor headerInterceptor;
    Context context;
    Long providerId;
    String providerName;

    public void open(Long profileId, String name) {
        providerId = profileId;
        providerName = name;
        TaskScheduler.execute(new ClientAreaListTask((ProviderHelper) this, "", 0L, ""));
    }
}
