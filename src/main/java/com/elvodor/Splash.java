/*
 * Launch activity that sets up the database helper, schedules CheckValidReceive's alarm and starts
 * UrlController.loadBases, then waits. _Instance is public and static, so other code can reach the
 * splash to show its progress bar or to end it. showProgress and endSplash post their work to the
 * UI thread, so any thread may call them.
 */
package com.elvodor;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.welrivo.network.CheckValidReceive;
import com.welrivo.utils.database.DataBaseHelper;
import com.elvodor.webRequest.UrlController;

/**
 * The launcher: brings the database and the content up to date with the server, then opens
 * MainActivity.
 */
public class Splash extends Activity {

	/**
	 * Set while the splash is on screen.
	 */
	public static Splash _Instance;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before loadBases starts, so the splash can already be reached while loading is under
		// way.
		_Instance = this;
		setContentView(R.layout.activity_splash);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		DataBaseHelper.getInstance(this).databaseHelper(this);
		CheckValidReceive.scheduleAlarm(this, 0);
		new UrlController().loadBases(this, true);
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public void showProgress() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressBar.setVisibility(View.VISIBLE);
			}
		});
	}

	public void endSplash(boolean b) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only the splash that is still registered ends. A second call, or a call on an
				// older splash that a newer onCreate replaced, returns here, so MainActivity
				// starts once per splash.
				if (_Instance != Splash.this)
					return;
				_Instance = null;
				MainActivity.start(Splash.this);
				finish();
			}
		});
	}
}
