package unnamed;

import android.content.Context;

import network.amy.messages.PublicationActions;
import network.amy.profiles.ProfileRelationManager_;
import network.amy.util.helpers.AnalyticsTracker;

/**
 * Bean of the search result card binder: it gets its context, the user's preferences, the
 * tracker, the follow manager and the chat intents, then reads what bind() needs.
 */
public final class ResultBinder extends SearchResultCardBinder {

    private ResultBinder(Context context, Object root) {
        this.context = context;
        this.userPrefs = new ActivityPresenter(context);
        this.analytics = AnalyticsTracker.create(context, root);
        this.followManager = ProfileRelationManager_.getInstance_(context, root);
        this.messageIntents = PublicationActions.getInstance(context);
        initialize();
    }

    /**
     * A new binder for the screen or fragment.
     */
    public static ResultBinder bind(Context context, Object root) {
        return new ResultBinder(context, root);
    }
}
