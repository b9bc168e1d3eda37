/*
 * Whenever it receives a broadcast, it restarts the notification from SwitchButtonListenerEnabled,
 * cancels and re-schedules the QuestionNotifyReceiveBroadcast alarm, then runs that class's
 * timeIsGood and checkTest(context, false) steps in order.
 */
package com.elvodor.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SwitchButtonListenerEnabled.startNotification(context);
        QuestionNotifyReceiveBroadcast.cancelAlarm(context);
        QuestionNotifyReceiveBroadcast.scheduleAlarm(context);
        QuestionNotifyReceiveBroadcast.timeIsGood(context);
        QuestionNotifyReceiveBroadcast.checkTest(context,false);
    }

}
