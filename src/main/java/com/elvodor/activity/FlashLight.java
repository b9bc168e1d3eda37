package com.elvodor.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Where a tap on the ongoing notification lands: opens the app.
 */
public class FlashLight extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Opens the usual entry screen and finishes, so this screen never stays behind.
		startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
		finish();
	}
}
