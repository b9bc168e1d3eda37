/*
 * Fragment that shows the lay_about layout; loadViews is empty, so the screen displays only what
 * the layout itself contains.
 */
package com.elvodor.tabs;

import android.annotation.SuppressLint;
import android.view.View;

import com.elvodor.BaseActivity;
import com.elvodor.MainActivity;
import com.elvodor.R;

@SuppressLint("ValidFragment")
public class AboutUsUrl extends BaseFragment {

	protected BaseActivity _MainActivity;

	public AboutUsUrl(BaseActivity mainPage) {
		super(mainPage, R.layout.lay_about);

	}

	/**
	 * The no-arg constructor uses the static MainActivity._instance as the host activity.
	 */
	public AboutUsUrl() {
		super(MainActivity._instance, R.layout.lay_about);

	}

	protected void loadViews(View rootView) {

	}
}
