package com.elvodor.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A tap on the ongoing notification's text or icon shows a question card now.
 */
public class SwitchButtonClick extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Runs on every tap; the intent's action is not checked.
		QuestionNotifyReceiveBroadcast.checkTest(context, false);
	}
}
