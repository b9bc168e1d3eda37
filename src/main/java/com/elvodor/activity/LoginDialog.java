/*
 * Title-less dialog hosting a LoginView. When the view reports success, the dialog first dismisses
 * itself and then passes the view to the caller's listener, which may be null. The window
 * background is transparent, so only the view's own drawing shows, and a touch outside cancels the
 * dialog.
 */
package com.elvodor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.welrivo.utils.config.ConfigurationUtils;
import com.elvodor.components.LoginView;

/**
 * Sign-in by phone number and activation code; closes once LoginView has signed the user in.
 */
public class LoginDialog extends Dialog {

	public LoginDialog(Activity activity, final LoginView.OnOkDialogListener listener) {
		super(activity);
		// Must come before setContentView, which is the platform's rule for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LoginView loginView = new LoginView(activity, null);
		setContentView(loginView);
		loginView.init(activity, new LoginView.OnOkDialogListener() {
			@Override
			public void onOkClick(LoginView view) {
				dismiss();
				if (listener != null)
					listener.onOkClick(view);
			}
		});
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(true);
		ConfigurationUtils.setDimAmount(this);
	}
}
