// Replacement for the APK expansion downloader library (stubs/): the client's side of the service's
// Messenger. onClientUpdated hands the client's Messenger to the service, which answers it.
package expansion;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class ServiceProxy {
    public static final int MSG_CLIENT_UPDATED = 1;

    private final Messenger service;

    private ServiceProxy(Messenger service) {
        this.service = service;
    }

    public static ServiceProxy create(Messenger service) {
        return new ServiceProxy(service);
    }

    public void onClientUpdated(Messenger client) {
        Message message = Message.obtain(null, MSG_CLIENT_UPDATED);
        message.replyTo = client;
        try {
            service.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
