/*
 * Stand-in for Firebase Cloud Messaging's service base (the push service is not rebuilt): an Android
 * Service that hands each "com.google.firebase.MESSAGING_EVENT" intent it is started with to
 * onMessageReceived, the intent's string extras being the message data.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    public abstract void onMessageReceived(RemoteMessage remoteMessage);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            // This runs on the main thread here, unlike Firebase, which calls onMessageReceived on
            // a worker thread.
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** Messages come only through started intents; the service is not bound. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
