/*
 * Receives the alarm broadcast and starts CheckValidService. The request code matches the one
 * CheckValidReceive passes when it schedules the alarm.
 */
package com.welrivo.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CheckValidReceiveBroadcast extends BroadcastReceiver {
    public final static int REQUEST_CODE = 125564 ;
    @Override
    public void onReceive(Context context, Intent intent) {


        Intent service = new Intent(context, CheckValidService.class);

        service.putExtra("foo", "bar");
        context.startService(service);
    }
}
