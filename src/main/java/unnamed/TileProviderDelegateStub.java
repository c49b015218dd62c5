package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public abstract class TileProviderDelegateStub extends BaseStub implements TileProviderDelegate {
    /**
     * A null binder gives null. A same-process binder implementing TileProviderDelegate is
     * returned directly, and any other binder is wrapped in a proxy.
     */
    public static TileProviderDelegate asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.maps.model.internal.ITileProviderDelegate");
        if (queryLocalInterface instanceof TileProviderDelegate) {
            return (TileProviderDelegate) queryLocalInterface;
        }
        return new TileProviderDelegateProxy(iBinder);
    }

    protected TileProviderDelegateStub() {
        super(null);
    }
}
