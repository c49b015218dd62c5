package unnamed;

import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.internal.maps.zzaf;
import com.google.android.gms.internal.maps.zzag;
import com.google.android.gms.internal.maps.zzb;

public abstract class TileProviderDelegateStub extends zzb implements zzaf {
    /**
     * A null binder gives null. A same-process binder implementing ITileProviderDelegate (zzaf) is
     * returned directly, and any other binder is wrapped in a proxy.
     */
    public static zzaf asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.maps.model.internal.ITileProviderDelegate");
        if (queryLocalInterface instanceof zzaf) {
            return (zzaf) queryLocalInterface;
        }
        return zzag.zzk(iBinder);
    }

    protected TileProviderDelegateStub() {
        super(null);
    }
}
