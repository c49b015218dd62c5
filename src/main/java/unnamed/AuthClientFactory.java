package unnamed;

import android.content.Context;
import android.os.Looper;

/**
 * Builds the auth API client from the settings and listeners the caller provides.
 */
final class AuthClientFactory extends com.google.android.gms.common.api.a.a_2 {
  @Override
  public final com.google.android.gms.common.api.a.f a(Context context,
                                               Looper looper,
                                               com.google.android.gms.common.internal.c clientSettings,
                                               Object options,
                                               com.google.android.gms.common.api.f.a connectedListener,
                                               com.google.android.gms.common.api.f.b connectionFailedListener) {
    // options must be an AuthApiConfig.Options. Any other type throws ClassCastException here,
    // while null passes through.
    AuthApiConfig.Options authApiOptions = (AuthApiConfig.Options) options;
    return new com.google.android.gms.internal.auth_api.e(context,
          looper,
          clientSettings,
          authApiOptions,
          connectedListener,
          connectionFailedListener);
  }
}
