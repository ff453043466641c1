// Replacement for the APK expansion downloader library (stubs/): binds a client to the download
// service, and turns the service's messages into the client's callbacks.
package expansion;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;

public class ClientStub {
    public static final int MSG_STATE_CHANGED = 10;
    public static final int MSG_PROGRESS = 11;

    private final DownloaderClient client;
    private final Class<?> service;
    private final Messenger messenger;
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            client.onServiceConnected(new Messenger(binder));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    ClientStub(DownloaderClient client, Class<?> service) {
        this.client = client;
        this.service = service;
        messenger = new Messenger(new Handler(Looper.getMainLooper(), message -> {
            if (message.what == MSG_STATE_CHANGED) {
                client.onDownloadStateChanged(message.arg1);
            } else if (message.what == MSG_PROGRESS) {
                client.onDownloadProgress(new DownloadProgress(message.getData().getLong("total"),
                        message.getData().getLong("progress")));
            }
            return true;
        }));
    }

    public void connect(Context context) {
        bound = context.bindService(new Intent(context, service), connection, Context.BIND_AUTO_CREATE);
    }

    public Messenger getMessenger() {
        return messenger;
    }

    public void disconnect(Context context) {
        if (bound) {
            context.unbindService(connection);
            bound = false;
        }
    }
}
