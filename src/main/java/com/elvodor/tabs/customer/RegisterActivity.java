/*
 * Registration screen that places a RegisterView inside a margined scroll view. It may also parse
 * a profile passed as JSON in the intent. As the request listener, it handles the server reply. A
 * reply of exactly "true" is stored under "rud", the "preregister_activity" entry is cleared and a
 * didUserUpdated notification is posted carrying the parsed profile. Any other reply is shown to
 * the user.
 */
package com.elvodor.tabs.customer;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.welrivo.network.MultipartUtility;
import com.welrivo.utils.config.ConfigurationUtils;
import com.welrivo.utils.database.SettingsManager;
import com.elvodor.BaseActivity;
import com.elvodor.R;
import com.elvodor.components.RegisterView;
import com.elvodor.utils.NotificationCenter;
import com.elvodor.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class RegisterActivity extends BaseActivity implements MultipartUtility.RequestSenderListener
{
	private JSONObject _profile;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_register);
		// setStatusBarColor exists only from API 21, hence the version check.
		if (Build.VERSION.SDK_INT >= 21)
		{
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.status_bar_bg));
		}
		// The device-specific size factor is scaled by START_SIZE to get the text size used by
		// this activity.
		super.textSize = ConfigurationUtils.getTextSizeDiferent(this);
		this.textSize = ConfigurationUtils.START_SIZE * this.textSize;
		String f = getIntent().getStringExtra("SAVED_EDIT_OBJ");
		// Invalid JSON is only logged, leaving _profile null, and that null is what gotResponse
		// would then post.
		if (f != null && f.length() > 0)
		{
			try
			{
				_profile = new JSONObject(f);
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		ScrollView sv = (ScrollView) findViewById(R.id.svRegister);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sv.getLayoutParams();
		// Margins are screen fractions, e.g. 2000 px height gives top 300 and bottom 280, and 1000
		// px width gives 140 px on each side.
		params.topMargin = (int) (ConfigurationUtils.getScreenHeight(this) * 0.15f);
		params.bottomMargin = (int) (ConfigurationUtils.getScreenHeight(this) * 0.14f);
		params.rightMargin = (int) (ConfigurationUtils.getScreenWidth(this) * 0.14f);
		params.leftMargin = params.rightMargin;
		sv.setLayoutParams(params);
		RegisterView v = new RegisterView(this);
		sv.addView(v);
		// Runs after the view is attached to the scroll view.
		v.loadViews();

	}

	@Override
	public void onDoubleBackPressed()
	{
		// A double back press bypasses the base class handling and closes the screen.
		super.superOnBackPressed();
	}

	@Override
	public void gotResponse(MultipartUtility mu, String res, String message)
	{
		mu.closeProgress();
		// A null or empty reply counts as a network failure. A non-empty reply other than the
		// exact text "true" is shown verbatim as the error.
		if (res != null && res.length() > 0)
		{
			if (res.compareTo("true")==0)
			{
				SettingsManager.newInstance(this).saveString("rud", res);
				SettingsManager.newInstance(this).saveString("preregister_activity", "");
				NotificationCenter.getInstance().postNotificationName(NotificationCenter.didUserUpdated, _profile);

			}
			else Utils.showMessage(res, this);

		}
		else Utils.showMessage(getString(R.string.internet_error), this);

	}
}
