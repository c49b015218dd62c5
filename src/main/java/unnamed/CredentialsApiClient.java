package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

/**
 * Client of the Play services credentials service (API id 68), built by AuthClientFactory.
 */
final class CredentialsApiClient extends GmsClient<IInterface> {

    private static final String SERVICE_DESCRIPTOR =
            "com.google.android.gms.auth.api.credentials.internal.ICredentialsService";

    /** The caller's options, sent with each service request; may be null. */
    private final Auth.AuthCredentialsOptions options;

    CredentialsApiClient(Context context, Looper looper, ClientSettings clientSettings,
                         Auth.AuthCredentialsOptions options,
                         GoogleApiClient.ConnectionCallbacks connectedListener,
                         GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        super(context, looper, 68, clientSettings, connectedListener, connectionFailedListener);
        this.options = options;
    }

    @Override
    protected String getStartServiceAction() {
        return "com.google.android.gms.auth.api.credentials.service.START";
    }

    @Override
    protected String getServiceDescriptor() {
        return SERVICE_DESCRIPTOR;
    }

    /** The options as a bundle; an empty bundle when there are none. */
    @Override
    protected Bundle getGetServiceRequestExtraArgs() {
        return options == null ? new Bundle() : options.toBundle();
    }

    @Override
    public int getMinApkVersion() {
        return 12800000;
    }

    /**
     * The service's own interface when it lives in this process; otherwise the bare binder.
     */
    @Override
    protected IInterface createServiceInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(SERVICE_DESCRIPTOR);
        return local != null ? local : () -> binder;
    }
}
