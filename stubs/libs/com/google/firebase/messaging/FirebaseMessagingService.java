/*
 * Stand-in for Firebase's FirebaseMessagingService. The push service itself can't be had: a
 * message arrives as an intent whose string extras are its data, and is handed to
 * onMessageReceived on a worker thread, as Firebase does.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Map<String, String> data = new HashMap<>();
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras != null)
            for (String key : extras.keySet())
                data.put(key, extras.getString(key));
        final RemoteMessage message = new RemoteMessage(data, null);
        // One thread per message may overlap; Firebase handles them serially.
        new Thread(new Runnable() {
            @Override
            public void run() {
                onMessageReceived(message);
            }
        }).start();
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
