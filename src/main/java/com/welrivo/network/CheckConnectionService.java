package com.welrivo.network;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;

/**
 * Serves as an intent service for check valid process in background when an
 * update interval has occurred
 *
 */
@SuppressLint("CommitPrefEdits")
public class CheckConnectionService extends IntentService {
    /**
     * Runs on each alarm and records a failed update when no connection is available at
     * an update time.
     */
    public CheckConnectionService() {
        super("ArmanCheckConnectionService");
    }

    private SharedPreferences prefs;

    private SharedPreferences.Editor editor;
    private final String _Update_Failed_Key = "lastUpdateFailed" ;


    @Override
    protected void onHandleIntent(Intent intent) {
        handleUpdateInterval();
    }

    /**
     * Schedules an alarm on a fixed rate in order to check valid process
     */
    public static void scheduleAlarm(Context context, int updatePeriod) {
        // A non-positive period falls back to 50,000 ms, 50 seconds.
        if (updatePeriod<= 0)
            updatePeriod = 50 * 1000;

        final int REQUEST_CODE = 125564;

        // Create a PendingIntent that starts this service when the alarm goes off
        final PendingIntent pIntent = PendingIntent.getService(context,
                REQUEST_CODE, new Intent(context, CheckConnectionService.class),
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Setup periodic alarm every update period milliseconds
        long firstMillis = System.currentTimeMillis(); // first run of alarm is immediate
        int intervalMillis = updatePeriod ;
        AlarmManager alarm = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, firstMillis,
                intervalMillis, pIntent);
    }

    /**
     * Processes the check valid process if the update interval has occurred
     */
    private void handleUpdateInterval() {


        // When online, a previously recorded failure is cleared and the check runs right away,
        // whatever the time.
        if(NetworkUtil.checkInternet(this)) {
            this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
            this.editor = prefs.edit();
            if (prefs.getBoolean(_Update_Failed_Key, false)) {
                updateEditor(false);
                new CheckValid(null,this).start();
            } else if (isUpdateTime()) {

                new CheckValid(null, this).start();
            }
        }else if(isUpdateTime()) {

            // Offline at an update time: remember the miss so the next online run retries it.
            updateEditor(true);
        }

    }
    /**
     * Opens the editor lazily because the offline branch reaches here before prefs are loaded; if
     * that fails the flag is silently not stored.
     */
    private void updateEditor(boolean failed) {
        if (editor==null) {
            try {
                 prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                editor = prefs.edit();
            } catch (Exception e) {
                return;
            }
        }
        editor.putBoolean(_Update_Failed_Key, failed);
        editor.commit();
    }

    /**
     * Validating the moment of now in order to indicate the proper moment which should do any work
     *
     * @return true if it is necessary else false
     */
    private boolean isUpdateTime() {
        // True only during minute 0 of hours 8, 14, 19 or 23; with a 50 second inexact alarm a
        // slot can be hit twice or skipped.
        boolean yes = false;
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        if (hour == 8 || hour == 14 || hour == 19 || hour == 23)
            if (minute == 0)
                yes = true;
        return yes;

    }

}
