/*
 * Callback for DelegateHost that calls onCreate with the saved Bundle on the host's current
 * delegate, ignoring the delegate argument; getType() reports 1.
 */
package unnamed;

import android.os.Bundle;

import com.google.android.gms.dynamic.LifecycleDelegate;

final class BundleResultCallback
        implements DelegateHost.Callback
{
    private final DelegateHost host;
    private final Bundle extras;

    BundleResultCallback(DelegateHost host, Bundle bundle)
    {
        this.host = host;
        this.extras = bundle;
    }

    @Override
    public final void onResult(LifecycleDelegate delegate) {
        this.host.delegate.onCreate(this.extras);
    }

    @Override
    public final int getType() {
        return 1;
    }
}
