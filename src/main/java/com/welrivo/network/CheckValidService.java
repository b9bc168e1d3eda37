package com.welrivo.network;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CheckValidService extends Service {


    @Override
    public void onCreate() {
        super.onCreate();
        // The check starts only in onCreate, so a firing while the service is still alive does not
        // run it again.
        new CheckValid(null,this).start();

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
