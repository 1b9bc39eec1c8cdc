/*
 * Stand-in for Google Cloud Messaging's client (com.google.android.gms:play-services-gcm), which
 * is not served for this project. It keeps the library's public names and provides only the
 * members the app calls.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * A started service that hands each start intent's extras to onMessageReceived, with the extras'
 * "from" as the sender, and then stops itself.
 */
public abstract class GcmListenerService extends Service {

    /** Called on the main thread with the message's extras. */
    public abstract void onMessageReceived(String from, Bundle data);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null) {
                Bundle data = intent.getExtras();
                onMessageReceived(data != null ? data.getString("from") : null, data);
            }
        } finally {
            // Releases the wake lock of a WakefulBroadcastReceiver that started this service.
            if (intent != null) {
                WakefulBroadcastReceiver.completeWakefulIntent(intent);
            }
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
