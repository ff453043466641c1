// Replacement for the APK expansion downloader library's service (stubs/). When created it asks
// the licence server which expansion files the app may fetch; that server's stand-in refuses, so
// the state becomes the unlicensed failure and nothing is fetched. A client that hands over its
// Messenger is answered with the current state.
package expansionservice;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import expansion.ClientStub;
import expansion.DownloaderHelpers;
import expansion.ServiceProxy;

public abstract class BaseDownloaderService extends Service {
    private int state = DownloaderHelpers.STATE_IDLE;

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), message -> {
        if (message.what == ServiceProxy.MSG_CLIENT_UPDATED) {
            try {
                message.replyTo.send(Message.obtain(null, ClientStub.MSG_STATE_CHANGED, state, 0));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return true;
    }));

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    @Override
    public void onCreate() {
        super.onCreate();
        state = LicenseServer.allows(getPackageName(), getPublicKey(), getSALT())
                ? DownloaderHelpers.STATE_FETCHING_URL : DownloaderHelpers.STATE_FAILED_UNLICENSED;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }
}
