/*
 * Client side of a binder interface: each call builds a request parcel through BaseProxy, sends it
 * under its transaction code, reads the result from the reply and then recycles the reply, which
 * BaseProxy leaves to the caller.
 */
package app.ads;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdIdServiceProxy extends BaseProxy implements AdIdService {
    AdIdServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    public final String getId() throws RemoteException {
        // The request parcel is not recycled here because transactAndReadException always recycles
        // it.
        Parcel reply = transactAndReadException(1, obtainData());
        String id = reply.readString();
        reply.recycle();
        return id;
    }

    // Always sends true, whatever the argument.
    public final boolean isLimitAdTracking(boolean flag) throws RemoteException {
        Parcel data = obtainData();
        ParcelHelper.writeBoolean(data, true);
        Parcel reply = transactAndReadException(2, data);
        boolean result = ParcelHelper.readBoolean(reply);
        reply.recycle();
        return result;
    }
}
