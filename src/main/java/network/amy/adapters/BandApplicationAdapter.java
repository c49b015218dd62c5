package network.amy.adapters;

import android.content.Context;

import network.amy.util.helpers.AnalyticsTracker;
import unnamed.NetworkErrorHandler;
import unnamed.NotificationConfigHelper;
import unnamed.PositionRepository;

public final class BandApplicationAdapter extends ProfileListBase {

    private Context hostContext;
    private Object source;

    /**
     * Order matters: the header interceptor must be loaded before the timeouts are applied from it. The
     * context and repository must be set before the network error handler receives them.
     */
    private BandApplicationAdapter(Context hostContext, Object source) {
        this.hostContext = hostContext;
        this.source = source;
        AnalyticsTracker.create(hostContext, source);
        this.headerInterceptor = NotificationConfigHelper.getInstance(this.hostContext, this.source);
        this.context = this.hostContext;
        // Each adapter gets its own repository. Later tasks cast this field back to
        // PositionRepository.
        PositionRepository positionRepository = new PositionRepository();
        this.repository = positionRepository;
        NetworkErrorHandler.applyDefaultTimeouts(positionRepository.getClient(), this.headerInterceptor);
        NetworkErrorHandler.handleNetworkError(this.repository, this.context, this, false);
    }

    public static BandApplicationAdapter create(Context context, Object source) {
        return new BandApplicationAdapter(context, source);
    }
}
