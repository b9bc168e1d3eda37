/*
 * Builds a support screen with two parts. Contact buttons hand email, phone and external pages to
 * IntentUtils. A comment form posts the typed text together with three stored settings values to a
 * support endpoint. Sending is refused when the text is empty. Otherwise a POST request is built,
 * a wait dialog is shown and the request is started. The response listener closes the dialog and
 * reports success, rejection or connection failure. Only success leaves the screen.
 */
package com.elvodor.tabs;

import android.annotation.SuppressLint;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welrivo.network.RequestSender;
import com.welrivo.network.WebRequestParam;
import com.welrivo.utils.config.ConfigurationUtils;
import com.welrivo.utils.database.SettingsManager;
import com.welrivo.utils.intent.IntentUtils;
import com.elvodor.BaseActivity;
import com.elvodor.MainActivity;
import com.elvodor.R;
import com.elvodor.utils.Utils;
import com.elvodor.webRequest.WebRequest;

import java.util.Vector;

@SuppressLint({ "NewApi", "ValidFragment" })
public class SupportFragment extends BaseFragment {

	private View.OnClickListener btnGmail_click = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Passes the app name as the second and third arguments and the "about_gmail" string
			// as the last.
			IntentUtils.shareEmail(_MainPage, _MainPage.getString(R.string.app_name), _MainPage.getString(R.string.app_name), "", _MainPage.getString(R.string.about_gmail));
		}
	};

	private View.OnClickListener btnCall_click = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			IntentUtils.callPhone(_MainPage, _MainPage.getString(R.string.support_phone));

		}
	};

	private View.OnClickListener btnTelegram_click = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			IntentUtils.startUrl("https://t.me/learnapp/", _MainPage);
		}
	};

	private View.OnClickListener btnInstagram_click = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			IntentUtils.startUrl("https://www.instagram.com/learnapp/", _MainPage);
		}
	};

	private View.OnClickListener btnSite_click = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			IntentUtils.startUrl("https://learnapp.example", _MainPage);
		}
	};

	public SupportFragment(BaseActivity mainPage) {
		super(mainPage, R.layout.fragment_support);
	}

	// Depends on the static `MainActivity._instance` being set when the fragment is recreated
	// without arguments.
	public SupportFragment() {
		this(MainActivity._instance);
	}

	// Set in loadViews and read by btnSend_click, so sending only works once the views are loaded.
	private EditText etComment;

	@Override
	protected void loadViews(View view) {
		view.findViewById(R.id.btnTelegram).setOnClickListener(btnTelegram_click);
		view.findViewById(R.id.btnInstagram).setOnClickListener(btnInstagram_click);
		view.findViewById(R.id.btnSite).setOnClickListener(btnSite_click);
		view.findViewById(R.id.btnGmail).setOnClickListener(btnGmail_click);

		etComment = (EditText) view.findViewById(R.id.etComment);
		view.findViewById(R.id.btnSend).setOnClickListener(btnSend_click);
		view.findViewById(R.id.btnCall).setOnClickListener(btnCall_click);

		// One base size is applied to every view in the layout. The call icon is then enlarged to
		// 3.4 times and its title to 1.4 times it, so a 20 px base gives 68 px and 28 px.
		fontSize = ConfigurationUtils.getTextSizeDiferent(_MainPage) * ConfigurationUtils.START_SIZE;
		ConfigurationUtils.initTypefacesAndSize((ViewGroup) view, ConfigurationUtils.getLabelFont(_MainPage), fontSize);

		TextView lblCall = (TextView) view.findViewById(R.id.lblCall);
		// Pixel units keep the computed size from being scaled again by screen density.
		lblCall.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize * 3.4f);
		lblCall.setTypeface(Utils.getIconFont(_MainPage));

		TextView lblCallTitle = (TextView) view.findViewById(R.id.lblCallTitle);
		lblCallTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize * 1.4f);
		lblCallTitle.setTypeface(ConfigurationUtils.getLabelFont(_MainPage));
	}

	// Hides the error label only; whatever background showError set on the parent is not touched
	// here.
	private void hideError(int labelId, int parentId) {
		View errorLbl = _rootview.findViewById(labelId);
		errorLbl.setVisibility(View.GONE);
	}

	// Reuses the error label's own text as the popup message, then tints the parent container
	// light red.
	private void showError(int labelId, int parentId) {
		TextView errorLbl = (TextView) _rootview.findViewById(labelId);
		errorLbl.setVisibility(View.VISIBLE);
		String txt = errorLbl.getText().toString();
		Utils.showMessage(txt, _MainPage);
		_rootview.findViewById(parentId).setBackgroundColor(getResources().getColor(R.color.light_red));
	}

	private View.OnClickListener btnSend_click = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			boolean valid = true;
			String comment = etComment.getText().toString();
			// Only completely empty text is rejected; whitespace-only comments are sent.
			if (comment.length() <= 0) {
				showError(R.id.lblComment_post, R.id.llComment);
				valid = false;
			} else {
				hideError(R.id.lblComment_post, R.id.llComment);
			}

			if (!valid) return;
			Vector<WebRequestParam> vector = new Vector<WebRequestParam>();
			vector.addElement(new WebRequestParam("comment", comment));
			// The "phone" parameter carries the value stored under "savedEmailLogin".
			vector.addElement(new WebRequestParam("phone", SettingsManager.getInstance(_MainPage).getStringValue("savedEmailLogin")));
			vector.addElement(new WebRequestParam("code", SettingsManager.getInstance(_MainPage).getStringValue("activeCode")));
			vector.addElement(new WebRequestParam("gcmRegId", SettingsManager.getInstance(_MainPage).getStringValue("token")));
			WebRequest sender = new WebRequest("https://api.learnapp.example/mapi/support", RequestSender._POST, _MainPage, new WebRequest.ResponseListener() {

				@Override
				public void gotResponse(RequestSender sender, String response) {
					// The dialog is dismissed first, so it closes on every outcome below.
					sender.dismisWaitDialog();
					if ((response != null) && (response.length() > 0)) {
						// Only the exact body "true" counts as accepted; any other non-empty text,
						// such as "false", shows the rejection message.
						boolean post = (response != null && response.compareTo("true") == 0) ? true : false;
						if (post) {
							_MainPage.showMessage(_MainPage.getString(R.string.support_post));
							// Going back after success closes the support screen.
							_MainPage.onBackPressed();
						} else {
							_MainPage.showMessage(_MainPage.getString(R.string.no_support_post));
						}

					} else {
						// show no network error
						_MainPage.showMessage(_MainPage.getString(R.string.connection_failed));
					}
				}
			}, vector);
			// The dialog is shown before start so it covers the whole request.
			sender.showWaitDialog();
			sender.start();
		}
	};

}
