/*
 * Drives a chain of one-shot alarms that decide whether to open the message screen. Each delivery
 * reaches onReceive, which may schedule the next alarm and turns the dialog flag back on once a
 * later day has reached noon after the dialog was switched off. While SHOW_SCREEN_DIALOG is
 * non-empty, onReceive opens MessageActivity through checkTest. The scheduling overloads turn a
 * minute count into an absolute wall-clock time and give it to AlarmManager with a PendingIntent
 * keyed by REQUEST_CODE, which cancelAlarm rebuilds to match. SwitchButtonListenerDisabled writes
 * the same two settings, storing the day and clearing the flag.
 */
package com.elvodor.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.welrivo.utils.calendar.ArmanDate;
import com.welrivo.utils.calendar.ArmanDateUtils;
import com.welrivo.utils.config.ConfigurationUtils;
import com.welrivo.utils.database.SettingsManager;
import com.elvodor.BaseActivity;
import com.elvodor.activity.MessageActivity;
import com.elvodor.tabs.MessageFragment;

public class QuestionNotifyReceiveBroadcast extends BroadcastReceiver {
	
	public static final int REQUEST_CODE = 10045;
	
	@Override
	public void onReceive(Context ctx, Intent intent) {
		// Reschedule the alarm if no pending broadcast exists
		if (PendingIntent.getBroadcast(ctx, 0, new Intent(ctx, QuestionNotifyReceiveBroadcast.class), PendingIntent.FLAG_NO_CREATE) == null) {
			QuestionNotifyReceiveBroadcast.scheduleAlarm(ctx);
		}
		
		// SwitchButtonListenerDisabled stores this when the dialog is switched off; an empty value
		// means it is not switched off.
		String day = SettingsManager.getInstance(ctx).getStringValue("SHOW_SCREEN_DIALOG_DAY");
		if (day != null && day.length() > 0) {
			ArmanDate arm = ArmanDateUtils.getCurrentShamsiFullDate();
			if (arm.toStringDay().compareTo(day) != 0) {
				// Example: if the dialog is switched off on one day, the flag stays cleared for
				// the rest of that day and on the next day until 12:00, when the first alarm at or
				// after noon restores it and posts the notification.
				if (arm.hour >= 12) {
					SettingsManager.getInstance(ctx).saveString("SHOW_SCREEN_DIALOG", "x");
					SettingsManager.getInstance(ctx).saveString("SHOW_SCREEN_DIALOG_DAY", "");
					SwitchButtonListenerEnabled.startNotification(ctx);
				}
			}
		}
		
		day = SettingsManager.getInstance(ctx).getStringValue("SHOW_SCREEN_DIALOG");
		if (day != null && day.length() > 0)
			checkTest(ctx, false);
	}
	
	public static void scheduleAlarm(Context ctx) {
		// The stored interval is in minutes.
		int intervalSec = SettingsManager.getInstance(ctx).getIntegerValue(NameStrings.settings_time_interval);
		
		scheduleAlarm(ctx, intervalSec);
	}
	
	public static void scheduleAlarmAsFirst(Context ctx, long durationMils) {
		// durationMils is multiplied by 60000, so it is read as minutes: 5 places the first alarm
		// five minutes from now.
		long tarikh = System.currentTimeMillis() + (durationMils * 60 * 1000);
		
		int intervalSec = SettingsManager.getInstance(ctx).getIntegerValue(NameStrings.settings_time_interval) * 60 * 1000;
		
		scheduleAlarm(ctx, intervalSec, tarikh);
	}
	
	private static void scheduleAlarm(Context ctx, int interval) {
		// Example: a setting of 15 gives 900000 ms, so the alarm fires 15 minutes after this call.
		int intervalmils = interval * 60 * 1000;
		long tarikh = System.currentTimeMillis() + intervalmils;
		
		scheduleAlarm(ctx, intervalmils, tarikh);
	}
	
	private static void scheduleAlarm(Context ctx, int intervalmils, long tarikh) {
		// Construct an intent that will execute the AlarmReceiver================================
		Intent intent = new Intent(ctx, QuestionNotifyReceiveBroadcast.class);
		// Reusing REQUEST_CODE with FLAG_UPDATE_CURRENT yields an equal PendingIntent, so
		// AlarmManager replaces any alarm already set for it instead of adding a second one.
		PendingIntent pendingIntent =
		    PendingIntent.getBroadcast(ctx, REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		long firstMillis = tarikh;
		
		// From API 23 the alarm may fire during Doze; from API 19 plain set is inexact, so
		// setExact keeps the requested time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, firstMillis, pendingIntent);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, firstMillis, pendingIntent);
		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, firstMillis, pendingIntent);
		}
	}
	
	public static void cancelAlarm(Context ctx) {
		Intent intent = new Intent(ctx, QuestionNotifyReceiveBroadcast.class);
		// Must match the intent and request code used when scheduling, or cancel finds no alarm to
		// remove.
		PendingIntent sender = PendingIntent.getBroadcast(ctx, REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(sender);
	}
	
	public static void checkTest(Context ctx, boolean isInFragment) {
		if (!timeIsGood(ctx))
			return;
		
		if (isInFragment) {
			// With isInFragment true, ctx must be a BaseActivity or this cast throws.
			BaseActivity parent = (BaseActivity) ctx;
			MessageFragment msg = new MessageFragment(parent);
			parent.addFragment(msg, "");
		} else {
			// Records when the dialog was last shown, in epoch milliseconds.
			ConfigurationUtils.setLongSharedPreferenceValue(ctx, NameStrings.settings_time_last_show_dialog, System.currentTimeMillis());
			MessageActivity.start(ctx);
		}
	}
	
	private static boolean canShowIn(String start, String end, String key) {
		if (start == null || start.length() <= 0 || end == null || end.length() <= 0)
			return true;
		
		if (start.compareTo(end) > 0) {
			if (key.compareTo(start) >= 0)
				return false;
			else
				return key.compareTo(end) > 0;
		} else if (start.compareTo(end) < 0) {
			return !(key.compareTo(end) <= 0 && key.compareTo(start) >= 0);
		} else
			return true;
	}
	
	public static boolean timeIsGood(Context ctx) {
		return true;
	}
}
