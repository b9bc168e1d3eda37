/*
 * Builds the registration screen inside the host activity. It insets the scroll view with margins
 * sized from the screen and adds a RegisterView to the inner container. When that view confirms,
 * it broadcasts that the user changed and leaves the screen. The upload button passes its click to
 * the main activity's photo upload.
 */
package com.elvodor.tabs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.welrivo.UI.widget.dialog.OnOkDialogListener;
import com.welrivo.utils.config.ConfigurationUtils;
import com.elvodor.BaseActivity;
import com.elvodor.MainActivity;
import com.elvodor.R;
import com.elvodor.components.RegisterView;
import com.elvodor.utils.NotificationCenter;

@SuppressLint("ValidFragment")
public class RegisterFragment extends BaseFragment
{
	/**
	 * The no-argument form takes the activity from the static MainActivity._instance, so that
	 * field must be set before this fragment is created.
	 */
	public RegisterFragment()
	{
		this(MainActivity._instance);
	}

	public RegisterFragment(BaseActivity mainPage)
	{
		super(mainPage, R.layout.fragment_register);
	}

	@Override
	protected void loadViews(View v)
	{
		ScrollView sv = (ScrollView) v.findViewById(R.id.svRegister);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) sv.getLayoutParams();
		// The bottom margin is 5% of the screen height, for example 1920 px * 0.05 = 96 px.
		lp.bottomMargin = (int) (ConfigurationUtils.getScreenHeight(_MainPage) * 0.05F);
		// The left and right margins are each 14% of the screen width, for example 1080 px * 0.14
		// = 151.2, which the cast truncates to 151 px.
		lp.rightMargin = lp.leftMargin = (int) (ConfigurationUtils.getScreenWidth(_MainPage) * 0.14F);
		sv.setLayoutParams(lp);
		LinearLayout line = (LinearLayout) v.findViewById(R.id.svLine);
		RegisterView l = new RegisterView(_MainPage);
		line.addView(l);
		// The listener is assigned before l.loadViews() runs.
		l._onOk = new OnOkDialogListener()
		{
			@Override
			public void onOkClick(Dialog dialog)
			{
				// Listeners get the user-updated notification before the back navigation closes
				// this screen.
				NotificationCenter.getInstance().postNotificationName(NotificationCenter.didUserUpdated);
				_MainPage.onBackPressed();
			}
		};
		l.loadViews();
		v.findViewById(R.id.btnUpload).setOnClickListener(btnUpload_click);
	}

	private View.OnClickListener btnUpload_click = new View.OnClickListener()
	{
		// This casts the host to MainActivity, so hosting the fragment in any other BaseActivity
		// throws a ClassCastException on click.
		@Override
		public void onClick(View v)
		{
			((MainActivity) _MainPage).uploadPhoto();
		}
	};
}
