package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.maps.zzaf;
import com.google.android.gms.internal.maps.zzag;
import com.google.android.gms.internal.maps.zzb;
import com.google.android.gms.internal.maps.zzc;
import com.google.android.gms.maps.model.Tile;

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
        super("com.google.android.gms.maps.model.internal.ITileProviderDelegate");
    }

    /**
     * Serves transaction 1, getTile(x, y, zoom), and writes the tile as the reply. Other codes are
     * not handled.
     */
    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        if (code != 1) {
            return false;
        }
        Tile tile = getTile(data.readInt(), data.readInt(), data.readInt());
        reply.writeNoException();
        zzc.zzb(reply, tile);
        return true;
    }
}
