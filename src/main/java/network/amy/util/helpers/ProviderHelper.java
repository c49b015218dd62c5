package network.amy.util.helpers;

import android.content.Context;

import java.util.Objects;

import org.springframework.web.client.HttpStatusCodeException;
import unnamed.ClientAreaRepository;
import unnamed.NetworkErrorHandler;
import unnamed.NotificationConfigHelper;
import unnamed.ThreadRunner;
import unnamed.ActivityPresenter;

/**
 * Helper class for client area requests.
 */
public final class ProviderHelper extends SpecialAreaNavigator {

	private Context appContext;

	private Object payload;

	/**
	 * Sets up the client area connection.
	 *
	 * @param context the context to inject to.
	 */
	private ProviderHelper(final Context context, final Object payload) {
		// Order matters: headerInterceptor is needed by the timeout setup, and the repository must exist
		// before error handling is attached.
		this.appContext = context;
		this.payload = payload;

		// These objects are built and dropped. Only their construction runs.
		new ActivityPresenter(this.appContext);
		AnalyticsTracker.create(this.appContext, this.payload);
		this.headerInterceptor = NotificationConfigHelper.getInstance(this.appContext, this.payload);
		this.context = this.appContext;
		ClientAreaRepository clientAreaRepository = new ClientAreaRepository();
		this.repository = clientAreaRepository;
		NetworkErrorHandler.applyDefaultTimeouts(clientAreaRepository.getClient(), this.headerInterceptor);
		NetworkErrorHandler.handleNetworkError(this.repository, this.context, this, false);
	}

	/**
	 * Return ProviderHelper. The payload is not passed on.
	 *
	 * @param context The context.
	 * @return ProviderHelper.
	 */
	public static ProviderHelper create(final Context context, final Object payload) {
		// Each call builds a new helper with its own client area repository. The payload is always
		// null.
		return new ProviderHelper(context, null);
	}

	@Override
	public void onMessageError(final HttpStatusCodeException error, final String errorMessage) {
		// Posted with zero delay. The runnable only checks that this helper is non-null, so an
		// error has no visible effect.
		ThreadRunner.runTask(
			"",
			new Runnable() {
		    @Override
		    public void run() {
		        Objects.requireNonNull(ProviderHelper.this);
		    }
		},
			0L
		);
	}
}
