/*
 * Builds the Api.Client for a Google Play services API by casting the generic options to
 * Auth.AuthCredentialsOptions and handing all arguments to a new CredentialsApiClient.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.auth.api.Auth;

final class AuthClientFactory extends com.google.android.gms.common.api.Api.AbstractClientBuilder<com.google.android.gms.common.api.Api.Client, Object> {
  @Override
  public final com.google.android.gms.common.api.Api.Client buildClient(Context context,
                                               Looper looper,
                                               com.google.android.gms.common.internal.ClientSettings clientSettings,
                                               Object options,
                                               com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks connectedListener,
                                               com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
    // options must be an Auth.AuthCredentialsOptions. Any other type throws ClassCastException here,
    // while null passes through.
    Auth.AuthCredentialsOptions authApiOptions = (Auth.AuthCredentialsOptions) options;
    // Context, looper, client settings and both connection listeners are forwarded unchanged, so
    // the client reports connection success and failure to the callers' callbacks.
    return new CredentialsApiClient(context,
          looper,
          clientSettings,
          authApiOptions,
          connectedListener,
          connectionFailedListener);
  }
}
