/*
 * Account screen that shows the user's credit balance and name, and lets the user top up credit,
 * share the app or open the registration screen. loadViews binds the buttons, applies fonts,
 * registers for user-update notifications and calls reload. reload sends two POST requests built
 * from the stored activeCode and savedEmailLogin values, one for the balance and one for the
 * profile. The responses arrive through callbacks and are moved onto the UI thread with
 * runOnUiThread before any view is touched. The profile is kept in _profile, set either by the
 * profile response or by a didUserUpdated notification, and loadItems renders it.
 */
package com.elvodor.tabs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrivo.UI.widget.dialog.EditTextDialog;
import com.welrivo.UI.widget.dialog.OnOkDialogListener;
import com.welrivo.network.RequestSender;
import com.welrivo.network.WebRequestParam;
import com.welrivo.utils.config.ConfigurationUtils;
import com.welrivo.utils.convertors.Convertor;
import com.welrivo.utils.database.SettingsManager;
import com.welrivo.utils.intent.IntentUtils;
import com.welrivo.utils.string.StringUtils;
import com.elvodor.BaseActivity;
import com.elvodor.MainActivity;
import com.elvodor.R;
import com.elvodor.components.HeaderView;
import com.elvodor.components.PayWebDialog;
import com.elvodor.tabs.customer.RegisterActivity;
import com.elvodor.utils.NotificationCenter;
import com.elvodor.utils.Utils;
import com.elvodor.webRequest.WebRequest;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class AccountFragment extends BaseFragment implements
		NotificationCenter.NotificationCenterDelegate {
	/**
	 * Disabled in loadViews and enabled again by the profile response handler, both when it gets a
	 * profile and when the body is empty or "null".
	 */
	private TextView btnChangeAccountInfo;

	/**
	 * When true, a non-empty balance response also opens the registration screen right after the
	 * label is updated, by calling the click listener directly with a null view.
	 */
	public boolean _OpenRegister = false;
	private JSONObject _obj;
	/**
	 * Profile JSON, filled by the profile request or by the didUserUpdated notification and read
	 * by loadItems.
	 */
	private JSONObject _profile;

	private TextView lblCharg, lblUserName;

	public AccountFragment(BaseActivity _appPage) {
		super(_appPage, R.layout.fragment_account);
	}

	public AccountFragment() {
		this(MainActivity._instance);
	}

	@Override
	public void onDestroyView() {
		// Removes the observer added in loadViews, so notifications stop reaching this fragment
		// once its views are destroyed.
		NotificationCenter.getInstance().removeObserver(this, NotificationCenter.didUserUpdated);
		super.onDestroyView();
	}

	protected void loadViews(View rootView) {
		NotificationCenter.getInstance().addObserver(this,
				NotificationCenter.didUserUpdated);

		rootView.findViewById(R.id.btnmy_ads).setOnClickListener(
				btnMyAds_click);
		rootView.findViewById(R.id.btnShare).setOnClickListener(btnShare_click);
		rootView.findViewById(R.id.btnMyRank).setOnClickListener(
				btnMyRank_click);

		lblUserName = (TextView) rootView.findViewById(R.id.lblUserName);
		// Base size scaled by the device factor and applied in pixel units; for example, a
		// START_SIZE of 20 with a factor of 1.5 gives 30 px labels and 45 px icons.
		float st = ConfigurationUtils.START_SIZE
				* ConfigurationUtils.getTextSizeDiferent(_MainPage);
		// Runs after BaseFragment.initFonts, so this label font and size override the earlier ones
		// for every TextView in the tree.
		initTypefacesAndSize((ViewGroup) rootView,
				ConfigurationUtils.getLabelFont2(_MainPage), st,
				Utils.getIconFont(_MainPage));
		lblCharg = (TextView) rootView.findViewById(R.id.lblCharg);
		rootView.findViewById(R.id.btnBuy).setOnClickListener(btnBuy_click);
		// Starts the balance and profile requests; their results are applied later on the UI
		// thread, in whichever order they arrive.
		reload();
		btnChangeAccountInfo = (TextView) rootView
				.findViewById(R.id.btnChangeAccountInfo);
		btnChangeAccountInfo.setTypeface(Utils.getIconFont(_MainPage));
		btnChangeAccountInfo
				.setOnClickListener(btnChangeAccountInfo_click);

		// Clicks on this button stay blocked until the profile request answers and re-enables it.
		btnChangeAccountInfo.setEnabled(false);
		((HeaderView) rootView.findViewById(R.id.hv))
				.setTitle(R.string.user_account);
	}

	/**
	 * Applies the label font and size to all text views in the group;
	 * views tagged "i" get the icon font at 1.5 times the size.
	 */
	private void initTypefacesAndSize(ViewGroup llist, Typeface f, float st,
			Typeface fi) {

		View v;
		int c = llist.getChildCount();
		for (int i = 0; i < c; i++) {
			v = llist.getChildAt(i);

			// Nested groups are walked recursively, so TextViews at any depth are styled, while
			// other leaf views are left untouched.
			if (ViewGroup.class.isAssignableFrom(v.getClass())) {
				initTypefacesAndSize((ViewGroup) v, f, st, fi);
			} else {
				if (TextView.class.isAssignableFrom(v.getClass())) {
					// Only a tag whose string form is exactly "i" selects the icon font at 1.5
					// times the size; with st = 20 such views get 30 px.
					if (v.getTag() != null
							&& v.getTag().toString().compareTo("i") == 0) {
						((TextView) v).setTypeface(fi);
						((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX,
								st * 1.5f);
					} else {
						((TextView) v).setTypeface(f);
						((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX,
								st);
					}
				}
			}
		}

	}

	/**
	 * Called from loadViews and again after a successful payment, so the balance label is
	 * refreshed after a top-up.
	 */
	private void reload() {
		final SettingsManager sm = SettingsManager.getInstance(_MainPage);

		Vector<WebRequestParam> vp = new Vector<WebRequestParam>();
		vp.addElement(new WebRequestParam("code", sm
				.getStringValue("activeCode")));
		vp.addElement(new WebRequestParam("email", sm
				.getStringValue("savedEmailLogin")));
		WebRequest wb = new WebRequest("https://api.learnapp.example/mapi/credits/myCredits", RequestSender._POST,
				_MainPage, new WebRequest.ResponseListener() {

			@Override
			public void gotResponse(RequestSender sender, final String sResponse) {
				// A null or empty body leaves the balance label unchanged and skips the
				// _OpenRegister jump.
				if (sResponse == null || sResponse.length() <= 0) {
					return;
				}
				_MainPage.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Formats the raw response as currency, converts its digits with
						// StringUtils.getPersianNumber and appends the tomans string.
						String money = StringUtils.getPersianNumber(Convertor
								.toCurrency(sResponse))
								+ " " + _MainPage.getString(R.string.tomans);
						lblCharg.setText(money);

						if (_OpenRegister)

							btnChangeAccountInfo_click.onClick(null);
					}
				});
			}
		}, vp);
		wb.start();

		Vector<WebRequestParam> vp2 = new Vector<WebRequestParam>();
		vp2.addElement(new WebRequestParam("code", sm
				.getStringValue("activeCode")));
		vp2.addElement(new WebRequestParam("mobile", sm
				.getStringValue("savedEmailLogin")));
		WebRequest wb2 = new WebRequest("https://api.learnapp.example/mapi/profile/get", RequestSender._POST,
				_MainPage, new WebRequest.ResponseListener() {

					@Override
					public void gotResponse(RequestSender sender,
							String sResponse) {
						// A null, empty or literal "null" body counts as no profile; the button is
						// still enabled and the name label is not changed.
						if (sResponse == null || sResponse.length() <= 0
								|| sResponse.compareTo("null") == 0) {
							_MainPage.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									btnChangeAccountInfo.setEnabled(true);
								}
							});

							return;
						}
						JSONObject o = null;
						// The body is stored under "rud" only if it parses as JSON; on a parse
						// error o stays null, so neither the name nor the button is updated.
						try {
							o = new JSONObject(sResponse);
							SettingsManager.getInstance(_MainPage).saveString(
									"rud", sResponse);
						} catch (JSONException e) {
						}

						if (o != null) {
							// _profile is assigned in the callback before loadItems reads it on
							// the UI thread.
							_profile = o;

							_MainPage.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									loadItems();
									btnChangeAccountInfo.setEnabled(true);
								}
							});
						}

					}
				}, vp2);
		wb2.start();

	}

	private void loadItems() {
		lblUserName.setText(Utils.getAttribute(_profile, "name"));

	}

	private View.OnClickListener btnChangeAccountInfo_click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The view argument is ignored, which is why reload can call this listener with null.
			Intent register = new Intent(_MainPage, RegisterActivity.class);
			_MainPage.startActivity(register);

		}
	};

	public void didReceivedNotification(int id, Object... args) {
		// Takes the first argument as the updated profile JSONObject without checking id; this
		// fragment registers only for didUserUpdated.
		_profile = (JSONObject) args[0];
		_MainPage.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				loadItems();
			}
		});

	}

	private View.OnClickListener btnBuy_click = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// The dialog has an empty message and the charge_select title, and is set below to
			// number mode and a single line, so the text it returns is the amount.
			String message = "";

			EditTextDialog dlg = new EditTextDialog(_MainPage, message,
					_MainPage.getString(R.string.charge_select),
					new OnOkDialogListener() {
						@Override
						public void onOkClick(final Dialog dlg) {
							final EditTextDialog dlg2 = (EditTextDialog) dlg;
							final SettingsManager sm = SettingsManager
									.getInstance(_MainPage);

							Vector<WebRequestParam> vp2 = new Vector<WebRequestParam>();
							vp2.addElement(new WebRequestParam("email", sm
									.getStringValue("savedEmailLogin")));
							vp2.addElement(new WebRequestParam("code", sm
									.getStringValue("activeCode")));
							// The amount is sent as "price" exactly as typed.
							vp2.addElement(new WebRequestParam("price", dlg2
									.getText()));
							// The input dialog closes before the request starts, and the wait
							// dialog shown below is dismissed first thing in the response handler.
							dlg2.dismiss();
							WebRequest wb2 = new WebRequest(
									"https://api.learnapp.example/mapi/credits/charge", 1,
									_MainPage, new WebRequest.ResponseListener() {

										@Override
										public void gotResponse(
												RequestSender sender,
												final String sResponse) {
											sender.dismisWaitDialog();

											_MainPage
													.runOnUiThread(new Runnable() {

														@Override
														public void run() {
															// The response body is handed to PayWebDialog;
															// isPayed shows a confirmation and calls reload to
															// refresh the balance, while isNotPayed only shows
															// an error message.
															PayWebDialog pd = new PayWebDialog(
																	_MainPage,
																	"",
																	new PayWebDialog.Payed() {

																		@Override
																		public void isPayed(
																				PayWebDialog dlg) {
																			Utils.showMessage(
																					_MainPage
																							.getString(R.string.pay_is_ok),
																					_MainPage);
																			reload();
																		}

																		@Override
																		public void isNotPayed(
																				PayWebDialog dlg) {
																			Utils.showMessage(
																					_MainPage
																							.getString(R.string.error_in_pay),
																					_MainPage);
																		}
																	},
																	sResponse);
															pd.show();

														}
													});
										}
									}, vp2);
							// The wait dialog is shown before start, so it is already up when the
							// request runs.
							wb2.showWaitDialog();

							wb2.start();
						}
					});
			dlg.setNumberMod(true);
			dlg.setSingleLine(true);
			dlg.show();

		}
	};

	private View.OnClickListener btnMyAds_click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

		}
	};

	private View.OnClickListener btnShare_click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			SettingsManager sm = SettingsManager.getInstance(_MainPage);
			// A stored SHARE_TEXT overrides the default message; a null or empty value falls back
			// to msg_share_text.
			String text = sm.getStringValue("SHARE_TEXT");
			if (text == null || text.length() <= 0)
				text = _MainPage.getString(R.string.msg_share_text);
			IntentUtils.share(_MainPage, _MainPage.getString(R.string.app_name),
					"", text);

		}
	};

	private View.OnClickListener btnMyRank_click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

		}
	};
}
