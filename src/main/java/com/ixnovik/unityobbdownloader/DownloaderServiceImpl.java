/*
 * Supplies what the base downloader service asks of subclasses: a 20-byte salt,
 * AlarmReceiverImpl's class name for alarms, and the license public key string.
 */
package com.ixnovik.unityobbdownloader;

import expansionservice.BaseDownloaderService;

public class DownloaderServiceImpl extends BaseDownloaderService {
    @Override
    public byte[] getSALT() {
        return new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10,
                11, 12, 13, 14, 15, 16, 17, 18, 19, 20
        };
    }

    @Override
    public String getAlarmReceiverClassName() {
        return AlarmReceiverImpl.class.getName();
    }

    @Override
    public String getPublicKey() {
        return "YOUR_LICENSE_PUBLIC_KEY";
    }
}
