package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Sends each call as a binder transaction. Codes 1, 2 and 3 must match the remote side, or calls
 * reach the wrong method.
 */
public final class ProjectionDelegateProxy extends BaseProxy implements ProjectionDelegate {
    ProjectionDelegateProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.internal.IProjectionDelegate");
    }

    @Override
    public final RemoteObject toScreenLocation(LatLng latLng) throws RemoteException {
        Parcel parcel = obtainData();
        ParcelCodec.writeParcelable(parcel, latLng);
        // The reply replaces the request reference, so only the reply parcel is recycled in this
        // method.
        parcel = transactAndRead(2, parcel);
        // The binder is read before recycle, because a recycled parcel must not be read.
        RemoteObject remoteObject = RemoteObject.Stub.asInterface(parcel.readStrongBinder());
        parcel.recycle();
        return remoteObject;
    }

    @Override
    public final LatLng fromScreenLocation(RemoteObject remoteObject) throws RemoteException {
        Parcel parcel = obtainData();
        ParcelCodec.writeStrongInterface(parcel, remoteObject);
        parcel = transactAndRead(1, parcel);
        // The result is read before recycling the reply.
        LatLng latLng = (LatLng) ParcelCodec.readParcelable(parcel, LatLng.CREATOR);
        parcel.recycle();
        return latLng;
    }

    @Override
    public final VisibleRegion getVisibleRegion() throws RemoteException {
        Parcel reply = transactAndRead(3, obtainData());
        VisibleRegion visibleRegion = (VisibleRegion) ParcelCodec.readParcelable(reply, VisibleRegion.CREATOR);
        reply.recycle();
        return visibleRegion;
    }
}
