package network.amy.adapters;

import android.content.Context;

import network.amy.util.helpers.AnalyticsTracker;
import unnamed.NetworkErrorHandler;
import unnamed.NotificationConfigHelper;
import unnamed.PositionRepository;

public final class PositionListAdapter extends PositionAdapter {

    private Context hostContext;
    private Object source;

    /**
     * Order matters: the header interceptor must exist before the timeouts are applied. The context and
     * repository must be set before the network error handler gets them.
     */
    private PositionListAdapter(Context hostContext, Object source) {
        this.hostContext = hostContext;
        this.source = source;
        // Unlike the application adapter, this keeps the tracker in the inherited analytics field.
        analytics = AnalyticsTracker.create(hostContext, source);
        headerInterceptor = NotificationConfigHelper.getInstance(this.hostContext, this.source);
        this.context = this.hostContext;
        // Each adapter owns its own repository. RemovePositionTask casts it back to
        // PositionRepository.
        PositionRepository positionRepository = new PositionRepository();
        this.repository = positionRepository;
        NetworkErrorHandler.applyDefaultTimeouts(positionRepository.getClient(), this.headerInterceptor);
        NetworkErrorHandler.handleNetworkError(this.repository, this.context, this, false);
    }

    public static PositionListAdapter create(Context context, Object source) {
        return new PositionListAdapter(context, source);
    }
}
