/*
 * Binder proxy for the remote IProjectionDelegate. Each method gets a request parcel from zza(),
 * writes its argument with zzc.zza, sends it with a transaction code through zza(code, parcel),
 * reads the result from the reply parcel and recycles it. The codes 2, 1 and 3 select the remote
 * method, so they must match the service's numbering.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.maps.zza;
import com.google.android.gms.internal.maps.zzc;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;

public final class ProjectionDelegateProxy extends zza implements IProjectionDelegate {
    ProjectionDelegateProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.maps.internal.IProjectionDelegate");
    }

    @Override
    public final IObjectWrapper toScreenLocation(LatLng latLng) throws RemoteException {
        Parcel parcel = zza();
        zzc.zza(parcel, latLng);
        // Code 2 selects toScreenLocation; the reply holds a binder that is wrapped as an
        // IObjectWrapper.
        parcel = zza(2, parcel);
        IObjectWrapper remoteObject = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder());
        parcel.recycle();
        return remoteObject;
    }

    @Override
    public final LatLng fromScreenLocation(IObjectWrapper remoteObject) throws RemoteException {
        Parcel parcel = zza();
        zzc.zza(parcel, remoteObject);
        // Code 1 selects fromScreenLocation; the LatLng is read from the reply through
        // LatLng.CREATOR.
        parcel = zza(1, parcel);
        LatLng latLng = (LatLng) zzc.zza(parcel, LatLng.CREATOR);
        parcel.recycle();
        return latLng;
    }

    @Override
    public final VisibleRegion getVisibleRegion() throws RemoteException {
        // Code 3 selects getVisibleRegion and sends a parcel with no arguments.
        Parcel reply = zza(3, zza());
        VisibleRegion visibleRegion = (VisibleRegion) zzc.zza(reply, VisibleRegion.CREATOR);
        reply.recycle();
        return visibleRegion;
    }
}
