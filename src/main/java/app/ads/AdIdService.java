/*
 * Binder interface returning an identifier string and a boolean flag.
 */
package app.ads;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdIdService extends IInterface {
    String getId() throws RemoteException;

    boolean isLimitAdTracking(boolean flag) throws RemoteException;
}
