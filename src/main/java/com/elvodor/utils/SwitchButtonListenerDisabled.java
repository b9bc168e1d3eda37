/*
 * Switches the screen dialog off: it shows a notification built with an intent for
 * SwitchButtonListenerEnabled, stores today's day string and clears SHOW_SCREEN_DIALOG.
 * QuestionNotifyReceiveBroadcast reads these settings to restore the flag from noon of a later
 * day.
 */
package com.elvodor.utils;

import android.content.Context;
import android.content.Intent;

import com.welrivo.utils.calendar.ArmanDate;
import com.welrivo.utils.database.SettingsManager;
import com.elvodor.R;

public class SwitchButtonListenerDisabled extends SwitchButtonListenerEnabled {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent enableIntent = new Intent(context, SwitchButtonListenerEnabled.class);
		startNotification(context, R.drawable.button_no_1, enableIntent);
		
		ArmanDate arm = new ArmanDate();
		SettingsManager.newInstance(context).saveString("SHOW_SCREEN_DIALOG_DAY", arm.toStringDay());
		SettingsManager.newInstance(context).saveString("SHOW_SCREEN_DIALOG", "");
	}
}
