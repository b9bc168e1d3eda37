/*
 * Handles an uncaught exception by crashing and restarting. It prints the stack trace, saves it to
 * shared preferences and puts it in an Intent for the given Activity class. An alarm then
 * relaunches that Activity 100 ms later, and the process exits. It needs MainActivity._instance to
 * be set when the crash happens, because the preference writes, the PendingIntent and the
 * AlarmManager lookup all go through it.
 */
package com.elvodor.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.welrivo.utils.config.ConfigurationUtils;
import com.elvodor.MainActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

public class MyExceptionHandler implements
        Thread.UncaughtExceptionHandler {
    private final Activity myContext;
    private final Class<?> myActivityClass;

    public MyExceptionHandler(Activity context, Class<?> c) {
        myContext = context;
        myActivityClass = c;
    }

    public void uncaughtException(Thread thread, Throwable exception) {
        final StringWriter stackTrace = new StringWriter();
        exception.printStackTrace(new PrintWriter(stackTrace));
        System.out.println("error : " + stackTrace.toString());
        Intent intent = new Intent(myContext, myActivityClass);
        intent.putExtra(NameStrings.crash, true);
        intent.putExtra(NameStrings.crashText, stackTrace.toString());
        // The flag and log are written before System.exit, so the crash details survive the end of
        // the process as well as travelling in the Intent extras.
        ConfigurationUtils.setBooleanSharedPreferenceValue(MainActivity._instance, "crash_exists", true);

        ConfigurationUtils.setSharedPreferenceValue(MainActivity._instance, "crash_log_content", stackTrace.toString());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                MainActivity._instance, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager mgr = (AlarmManager) MainActivity._instance
                .getBaseContext().getSystemService(Context.ALARM_SERVICE);
        // RTC fires 100 ms from now without waking the device, and FLAG_ONE_SHOT lets the
        // PendingIntent be used once. Only this alarm brings the app back after exit(2) ends the
        // process.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100,
                pendingIntent);
        myContext.finish();
        System.exit(2);

    }
}
