package com.welrivo.network;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CheckValidService extends Service {


    @Override
    public void onCreate() {
        super.onCreate();
        // The check starts in onCreate and the service then stops, so each firing creates it again.
        new CheckValid(null,this).start();
        stopSelf();

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
