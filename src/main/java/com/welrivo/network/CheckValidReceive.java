package com.welrivo.network;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.welrivo.utils.database.DataBaseHelper;

/**
 * Runs the validity check on demand and can schedule the shared repeating alarm.
 */
public class CheckValidReceive extends IntentService {


	public CheckValidReceive() {
		super("Arman checker");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		new CheckValid(null,this).start();
	}
	public static void initDatabase(Context context) {
		DataBaseHelper.getInstance(context).databaseHelper(context);
	}

	public static void scheduleAlarm(Context context, int updatePeriod) {
		// A non-positive period falls back to 9,000,000 ms, 2.5 hours.
		if (updatePeriod <= 0)
			updatePeriod = 9000000;
		final int REQUEST_CODE = 125564;

		// Create a PendingIntent to be triggered when the alarm goes off
		final PendingIntent pIntent = PendingIntent.getBroadcast(context,
				REQUEST_CODE, new Intent(context, CheckValidReceiveBroadcast.class),
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Setup periodic alarm every update period milliseconds
		long firstMillis = System.currentTimeMillis();
		// first run of alarm is one update period from now
		firstMillis+=updatePeriod;
		int intervalMillis = updatePeriod ;
		AlarmManager alarm = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// Unlike CheckConnectionService, the first trigger is one period later, not immediate.
		alarm.setInexactRepeating(AlarmManager.RTC_WAKEUP, firstMillis,
				intervalMillis, pIntent);
	}
}
