/*
 * Shared binder plumbing: obtainData starts a request parcel with the interface token the remote
 * side checks, and transactAndReadException sends it, rethrows any exception written into the
 * reply, and returns the reply for the caller to read and recycle.
 */
package app.ads;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BaseProxy implements IInterface {

    private final IBinder binder;

    private final String descriptor;

    // The descriptor is fixed; the passed one is not used.
    protected BaseProxy(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    }

    protected final Parcel obtainData() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(this.descriptor);
        return data;
    }

    public final IBinder asBinder() {
        return this.binder;
    }

    protected final Parcel transactAndReadException(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            // Flag 0 makes a two-way call that waits for the reply; the data parcel is recycled in
            // every case, so callers must not use it afterwards.
            this.binder.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }
}
