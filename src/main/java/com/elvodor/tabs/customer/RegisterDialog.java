/*
 * Pre-registration dialog that collects mobile, first name, family name, address and phone. It
 * validates the input and stores it in SettingsManager under fixed keys. If an "activeCode" is
 * already stored, sendRegister posts the profile update using those stored values. Otherwise the
 * mobile number is sent to the code endpoint, and after a confirmed reply the dialog closes and a
 * LoginDialog opens with the same listener. Settings act as the hand-off between the form,
 * sendRegister and LoginDialog.
 */
package com.elvodor.tabs.customer;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.welrivo.UI.widget.dialog.OnOkDialogListener;
import com.welrivo.network.RequestSender;
import com.welrivo.network.WebRequestParam;
import com.welrivo.utils.config.ConfigurationUtils;
import com.welrivo.utils.database.SettingsManager;
import com.welrivo.utils.string.Validator;
import com.elvodor.R;
import com.elvodor.activity.LoginDialog;
import com.elvodor.components.LoginView;
import com.elvodor.utils.NameStrings;
import com.elvodor.utils.Utils;
import com.elvodor.webRequest.WebRequest;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterDialog extends Dialog
{
	private LinearLayout baseView;
	private Activity _MainPage;
	private EditText etMobile, etName, etAddress,etFamily,etTell;
	private LoginView.OnOkDialogListener _onlose;

	/**
	 * constructor
	 * requestWindowFeature(Window.FEATURE_NO_TITLE);
	 *set content
	 *setFont
	 *setParams
	 * @param context activity
	 */
	public RegisterDialog(Activity context,LoginView.OnOkDialogListener onlose)
	{
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		_MainPage = context;
		_onlose = onlose;
		setContentView(R.layout.dialog_register);
		// Dialog width is 60% of the screen on tablets and 90% otherwise, e.g. a 1200 px screen
		// gives 720 or 1080 px.
		baseView = (LinearLayout) findViewById(R.id.llLaw);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) baseView.getLayoutParams();
		if (Utils.isTablet(_MainPage))
		{
			params.width = (int) (ConfigurationUtils.getScreenWidth(_MainPage) * 0.6f);
		}
		else
		{
			params.width = (int) (ConfigurationUtils.getScreenWidth(_MainPage) * 0.9f);
		}
		baseView.setLayoutParams(params);
		ConfigurationUtils.initTypefaces(baseView, ConfigurationUtils.getLabelFont(_MainPage));
		// A transparent window background lets only the layout's own background show.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(true);

		ConfigurationUtils.setDimAmount(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Views are looked up here, after the constructor has set the content, and btnSend_click
		// relies on these fields.
		baseView.findViewById(R.id.btnSend).setOnClickListener(btnSend_click);
		etFamily = (EditText) baseView.findViewById(R.id.etFamily);
		etName = (EditText) baseView.findViewById(R.id.etName);
		etMobile = (EditText) baseView.findViewById(R.id.etMobile);
		etAddress = (EditText) baseView.findViewById(R.id.etAddress);
		String em = SettingsManager.getInstance(_MainPage).getStringValue("preregister_activity");
		if (em != null && em.length() > 0)
			etMobile.setText(em);
		// If both keys hold a value, the stored "userName" overwrites the "preregister_activity"
		// prefill.
		em = SettingsManager.getInstance(_MainPage).getStringValue("userName");
		if (em != null && em.length() > 0)
			etMobile.setText(em);
		etTell = (EditText) baseView.findViewById(R.id.etTell);

	}

	private View.OnClickListener btnSend_click = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Mobile, name and family each need at least two characters. Address and phone may be
			// empty.
			if (etMobile.getText().length()<=1 || etName.getText().length()<=1 ||etFamily.getText().length()<=1)
			{
				Utils.showMessage(_MainPage.getString(R.string.fill_form_plz),_MainPage);
				return;
			}
			if (!Validator.isPhoneValid(etMobile.getText().toString()))
			{
				Utils.showMessage(_MainPage.getString(R.string.field_error_phone),_MainPage);
				return;
			}

			// Values are saved before branching because sendRegister reads them back from settings
			// rather than from the fields.
			SettingsManager m = SettingsManager.getInstance(_MainPage);
			m.saveString("preregister_activity", etMobile.getText().toString());
			m.saveString("PREREGISTER_USERNAME", etMobile.getText().toString());
			m.saveString("PREREGISTER_NAME", etName.getText().toString());
			m.saveString("address", etAddress.getText().toString());
			m.saveString("PREREGISTER_FAMILY", etFamily.getText().toString());
			m.saveString("PREREGISTER_TELL", etTell.getText().toString());
			// A stored activation code skips the code request and goes straight to the profile
			// update.
			String s = m.getStringValue("activeCode");
			if (null !=s && s.length()>0)
			{
				sendRegister();
			}
			else
			{
				Vector<WebRequestParam> p = new Vector<>();
				// The mobile number is sent under the parameter name "email".
				p.addElement(new WebRequestParam("email", etMobile.getText().toString()));
				WebRequest r = new WebRequest("https://api.lessons.example/mapi/send_code_phone", RequestSender._POST, _MainPage, gotResult, p);
				r.showWaitDialog();
				r.start();
			}
		}
	};
	/**
	 * The reply must be JSON with a "send_email" flag. A missing flag or bad JSON raises
	 * JSONException and shows no_email_registered. A false flag shows nothing.
	 */
	private WebRequest.ResponseListener gotResult = new WebRequest.ResponseListener()
	{
		@Override
		public void gotResponse(RequestSender rs, String res)
		{
			rs.dismisWaitDialog();
			if (res!=null && res.length()>0)
			{
				try
				{
					JSONObject j = new JSONObject(res);
					if (j.getBoolean("send_email"))
						Utils.showMessageBox(_MainPage.getString(R.string.account_email_sent), _MainPage.getString(R.string.user_account), new OnOkDialogListener()
					{
						@Override
						public void onOkClick(Dialog dlg)
						{
							// Closes the message box and this dialog, re-saves the mobile number,
							// then opens LoginDialog with the caller's listener.
							dlg.dismiss();
							dismiss();
							SettingsManager.getInstance(_MainPage).saveString("preregister_activity",etMobile.getText().toString());
							new LoginDialog(_MainPage,_onlose).show();
						}
					}, _MainPage);
				} catch (JSONException e)
				{
					Utils.showMessage(_MainPage.getString(R.string.no_email_registered), _MainPage);
				}
			}else Utils.showMessage(_MainPage.getString(R.string.connection_failed), _MainPage);

		}
	};

	/**
	 * Builds the profile update from the values saved in btnSend_click plus "activeCode". Unlike
	 * the code request, it shows no wait dialog.
	 */
	private void sendRegister()
	{
		Vector<WebRequestParam> p = new Vector<>();
		SettingsManager m = SettingsManager.getInstance(_MainPage);
		p.addElement(new WebRequestParam("phone", m.getStringValue("preregister_activity")));
		p.addElement(new WebRequestParam(NameStrings.firstname, m.getStringValue("PREREGISTER_NAME")));
		p.addElement(new WebRequestParam(NameStrings.lastname, m.getStringValue("PREREGISTER_FAMILY")));
		p.addElement(new WebRequestParam("address", m.getStringValue("address")));
		String code = SettingsManager.getInstance(_MainPage).getStringValue("activeCode");
		p.addElement(new WebRequestParam("code", code));
		WebRequest w = new WebRequest("https://api.lessons.example/mapi/profile/update", RequestSender._POST, _MainPage, new WebRequest.ResponseListener()
		{
			@Override
			public void gotResponse(RequestSender rs, String s)
			{
				JSONObject o = null;
				try
				{
					o = new JSONObject(s);
				} catch (Exception e)
				{
				}
				// A reply that fails to parse or has "err" true is reported as a connection
				// failure. Otherwise the raw reply is stored under "rud", the same key
				// RegisterActivity writes.
				if (o == null || o.optBoolean("err"))
				{
					Utils.showMessage(_MainPage.getString(R.string.connection_failed), _MainPage);
					return;
				}
				SettingsManager.getInstance(_MainPage).saveString("rud", s);
				System.out.println("zzzzz :"+s);

			}
		}, p);
		w.start();



	}




}
