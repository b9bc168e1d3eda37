/*
 * Shows an editable course request form with four fields: full name, national number, phone and
 * address. On load it posts the stored phone and code to the course-get endpoint and fills the
 * fields from the returned JSON. If the name is present and checkJustLevel passes, it locks the
 * form and replaces the send button with a saved message. A failed or non-JSON reply refills the
 * fields from locally saved temp values instead. Sending first saves those temp values, then
 * checks checkLevel and that every field is non-empty, and posts the form with the credentials and
 * token. A JSON reply closes the screen.
 */
package com.elvodor.tabs;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welrivo.network.RequestSender;
import com.welrivo.network.WebRequestParam;
import com.welrivo.utils.database.SettingsManager;
import com.elvodor.BaseActivity;
import com.elvodor.MainActivity;
import com.elvodor.R;
import com.elvodor.utils.NameStrings;
import com.elvodor.utils.Utils;
import com.elvodor.webRequest.UrlController;
import com.elvodor.webRequest.WebRequest;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "ValidFragment" })
public class PassCourseFragment extends BaseFragment {

	private EditText etFullName;
	private EditText etNationalNumber;
	private EditText etPhoneNumber;
	private EditText etAddress;
	// A TextView used as the button. disableSend turns it into a passive label.
	private TextView btnSend;

	public PassCourseFragment() {
		this(MainActivity._instance);
	}

	public PassCourseFragment(BaseActivity activity) {
		super(activity, R.layout.fragment_pass_course);
	}

	@Override
	protected void loadViews(View view) {
		etFullName = (EditText) view.findViewById(R.id.etFullName);
		etNationalNumber = (EditText) view.findViewById(R.id.etNationalNumber);
		etPhoneNumber = (EditText) view.findViewById(R.id.etPhoneNumber);
		etAddress = (EditText) view.findViewById(R.id.etAddress);
		btnSend = (TextView) view.findViewById(R.id.btnSend);

		// The listener is set before loadItems starts the request, so a lock applied in the
		// response removes it rather than being overwritten.
		btnSend.setOnClickListener(btnSend_click);

		loadItems();
	}

	private void loadItems() {

		Vector<WebRequestParam> params = new Vector<WebRequestParam>();
		params.addElement(new WebRequestParam("phone", SettingsManager.getInstance(_MainPage)
				.getStringValue("savedEmailLogin")));
		params.addElement(new WebRequestParam("code", SettingsManager.getInstance(_MainPage)
				.getStringValue("activeCode")));

		// The reply is expected to be a single JSON object whose keys are the NameStrings field
		// names.
		WebRequest request = new WebRequest(UrlController._API_CourseGet, RequestSender._POST, _MainPage,
				new WebRequest.ResponseListener() {
					@Override
					public void gotResponse(RequestSender requestSender, final String result) {
						requestSender.dismisWaitDialog();
						// An empty or null reply shows a connection message and falls back to the
						// temp values.
						if (result != null && result.length() > 0) {

							// Parsing and field updates run together on the UI thread because they
							// write to the EditTexts.
							_MainPage.runOnUiThread(new Runnable() {
								public void run() {

									JSONObject obj = null;
									try {
										obj = new JSONObject(result);

										etFullName.setText(Utils.getAttribute(obj, NameStrings.fullName));
										etNationalNumber.setText(Utils.getAttribute(obj, NameStrings.nationalNumber));
										etAddress.setText(Utils.getAttribute(obj, NameStrings.address));
										etPhoneNumber.setText(Utils.getAttribute(obj, NameStrings.phoneNumber));

										// an already saved request locks the form
										if (etFullName.getText().length() > 0
												&& UrlController.checkJustLevel(String.valueOf(0),
														_MainPage)) {
											// All four fields are disabled so the saved request
											// cannot be edited.
											etFullName.setEnabled(false);
											etNationalNumber.setEnabled(false);
											etAddress.setEnabled(false);
											etPhoneNumber.setEnabled(false);

											disableSend();
										}
									} catch (JSONException e) {
										// A reply that is not a JSON object falls back to the temp
										// values without showing any message.
										loadTemps();
									}
								};
							});
						} else {
							_MainPage.showMessage(_MainPage.getString(R.string.connection_failed));
							loadTemps();
						}
					}
				}, params);
		request.showWaitDialog();
		request.start();
	}

	// Reads the same TEMP_ keys that btnSend_click writes, so input typed before a failed load or
	// blocked send is restored.
	private void loadTemps() {
		_MainPage.runOnUiThread(new Runnable() {
			public void run() {
				// load temps
				SettingsManager settingsManager = SettingsManager.getInstance(_MainPage);
				etFullName.setText(settingsManager.getStringValue("TEMP_FULLNAME"));
				etNationalNumber.setText(settingsManager.getStringValue("TEMP_NaCode"));
				etAddress.setText(settingsManager.getStringValue("TEMP_Address"));
				etPhoneNumber.setText(settingsManager.getStringValue("TEMP_PHONE"));
			};
		});
	}

	private View.OnClickListener btnSend_click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			SettingsManager settingsManager = SettingsManager.getInstance(_MainPage);
			// The input is saved before the level check and the empty-field check, so it is kept
			// even when those checks stop the send.
			settingsManager.saveString("TEMP_FULLNAME", etFullName.getText().toString());
			settingsManager.saveString("TEMP_Address", etAddress.getText().toString());
			settingsManager.saveString("TEMP_NaCode", etNationalNumber.getText().toString());
			settingsManager.saveString("TEMP_PHONE", etPhoneNumber.getText().toString());

			// With level "0", a false result ends the handler here. No request is sent and this
			// code shows no message.
			if (!UrlController.checkLevel(String.valueOf(0), _MainPage))
				return;

			String fullName = etFullName.getText().toString();
			String nationalNumber = etNationalNumber.getText().toString();
			String phoneNumber = etPhoneNumber.getText().toString();
			String address = etAddress.getText().toString();

			// If any field is empty, the send is dropped silently. For example, a blank address
			// stops the send even when the other three fields are filled.
			if (fullName.length() <= 0 || nationalNumber.length() <= 0 || phoneNumber.length() <= 0
					|| address.length() <= 0) {
				return;
			}

			Vector<WebRequestParam> params = new Vector<WebRequestParam>();
			params.addElement(new WebRequestParam(NameStrings.fullName, fullName));
			params.addElement(new WebRequestParam(NameStrings.nationalNumber, nationalNumber));
			params.addElement(new WebRequestParam(NameStrings.phoneNumber, phoneNumber));
			params.addElement(new WebRequestParam(NameStrings.address, address));

			// The login phone, active code and push token are sent along with the form values.
			params.addElement(new WebRequestParam("phone", SettingsManager.getInstance(_MainPage)
					.getStringValue("savedEmailLogin")));
			params.addElement(new WebRequestParam("code", SettingsManager.getInstance(_MainPage)
					.getStringValue("activeCode")));
			params.addElement(new WebRequestParam("gcmRegId", SettingsManager.getInstance(_MainPage)
					.getStringValue("token")));

			WebRequest request = new WebRequest("https://api.learnapp.example/mapi/course_request", RequestSender._POST, _MainPage,
					new WebRequest.ResponseListener() {
						@Override
						public void gotResponse(RequestSender requestSender, String result) {
							requestSender.dismisWaitDialog();
							if (result != null && result.length() > 0) {

								try {
									// Only whether the body parses as a JSON object is checked;
									// its content is ignored. Success leaves the screen, and a
									// non-JSON body shows the no_support_post message.
									new JSONObject(result);
									_MainPage.onBackPressed();
								} catch (JSONException e) {
									e.printStackTrace();
									_MainPage.showMessage(_MainPage.getString(R.string.no_support_post));
								}

							} else {
								_MainPage.showMessage(_MainPage.getString(R.string.connection_failed));
							}
						}
					}, params);
			request.showWaitDialog();
			request.start();
		}
	};

	// Clears the background, shows the saved text and removes the click listener, so later taps do
	// nothing.
	private void disableSend() {
		btnSend.setBackground(null);
		btnSend.setText(R.string.msg_your_request_saved);
		btnSend.setOnClickListener(null);
	}

}
