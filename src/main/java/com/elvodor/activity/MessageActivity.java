/*
 * Activity that shows fragment_message and hands it to a MessageActivityHelper, whose timer is
 * stopped in onDestroy. start adds FLAG_ACTIVITY_NEW_TASK so that it can be launched from a
 * context that is not an activity.
 */
package com.elvodor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elvodor.R;
import com.elvodor.components.MessageActivityHelper;

/**
 * The pop-up flash card that the reminder alarm opens over whatever is on screen.
 */
public class MessageActivity extends Activity {

	private MessageActivityHelper helper;

	public static void start(Context context) {
		Intent intent = new Intent(context, MessageActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View rootView = getLayoutInflater().inflate(R.layout.fragment_message, null);
		setContentView(rootView);
		helper = new MessageActivityHelper();
		helper.onCreate(this, rootView);
	}

	@Override
	protected void onDestroy() {
		// Stopped before super.onDestroy so the helper's timer does not outlive the activity.
		helper.stopTimer();
		super.onDestroy();
	}
}
