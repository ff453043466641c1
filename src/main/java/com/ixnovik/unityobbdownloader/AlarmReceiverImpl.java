/*
 * Receives the alarm broadcast and passes its context and intent to
 * DownloadStarter.startFromAlarm, with DownloaderServiceImpl as the service class. A
 * NameNotFoundException is only printed.
 */
package com.ixnovik.unityobbdownloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import expansion.DownloadStarter;

public class AlarmReceiverImpl extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DownloadStarter.startFromAlarm(context, intent, DownloaderServiceImpl.class);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
