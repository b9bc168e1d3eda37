/*
 * Lets the user submit a name and phone number and lists the entries already sent. Both actions
 * are POST requests that carry the stored login phone and active code. loadViews wires the send
 * button, attaches MenuSelectAdapter to the list and calls loadItems, which replaces _Items with
 * the parsed JSON array and refreshes the adapter. The adapter reads _Items directly, so getCount
 * and getView follow the latest successful parse. A send answered with "true" shows a message,
 * leaves the screen through onBackPressed and then reloads the list.
 */
package com.elvodor.tabs;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welrivo.network.RequestSender;
import com.welrivo.network.WebRequestParam;
import com.welrivo.utils.config.ConfigurationUtils;
import com.welrivo.utils.database.SettingsManager;
import com.elvodor.BaseActivity;
import com.elvodor.MainActivity;
import com.elvodor.R;
import com.elvodor.utils.NameStrings;
import com.elvodor.utils.Utils;
import com.elvodor.webRequest.WebRequest;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "ValidFragment" })
public class EnrollFragment extends BaseFragment
{
	private EditText			etFullName, etPhoneNumber;
	private ListView			lvList;
	// Written by loadItems and read by the adapter; it is null until the first response parses,
	// which getCount treats as an empty list.
	private JSONArray			_Items;
	private MenuSelectAdapter	_adapter;

	// Constructor
	public EnrollFragment()
	{
		this(MainActivity._instance);
	}

	// Constructor
	public EnrollFragment(BaseActivity mainPage)
	{
		super(mainPage, R.layout.fragment_enroll);
	}

	@Override
	protected void loadViews(final View rootView)
	{
		etFullName = (EditText) rootView.findViewById(R.id.etFullName);
		etPhoneNumber = (EditText) rootView.findViewById(R.id.etPhoneNumber);

		rootView.findViewById(R.id.btnSend).setOnClickListener(btnSend_click);

		lvList = (ListView) rootView.findViewById(R.id.lvList);
		// The adapter is attached before loadItems runs, so the list starts empty and fills on
		// notifyDataSetChanged.
		_adapter = new MenuSelectAdapter();
		lvList.setAdapter(_adapter);

		loadItems();
	}

	private View.OnClickListener btnSend_click = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			final String fullName = etFullName.getText().toString();
			final String mobile = etPhoneNumber.getText().toString();
			// If either field is empty, the tap does nothing and no message is shown.
			if (fullName.length() > 0 && mobile.length() > 0)
			{
				Vector<WebRequestParam> sendlist = new Vector<WebRequestParam>();
				sendlist.addElement(new WebRequestParam("fullName", fullName));
				sendlist.addElement(new WebRequestParam("phoneNumber", mobile));
				// The account is identified by the saved login value and the active code, both
				// read from settings on each send.
				sendlist.addElement(new WebRequestParam("phone", SettingsManager.getInstance(_MainPage).getStringValue("savedEmailLogin")));
				sendlist.addElement(new WebRequestParam("code", SettingsManager.getInstance(_MainPage).getStringValue("activeCode")));
				WebRequest webRequest = new WebRequest("https://api.englishapp.example/mapi/enroll", RequestSender._POST, _MainPage, new WebRequest.ResponseListener()
				{
					@Override
					public void gotResponse(RequestSender sender, String response)
					{
						sender.dismisWaitDialog();
						// A null or empty body is treated as a connection failure; only the exact
						// body "true" counts as saved.
						if (response != null && response.length() > 0)
						{
							if (response != null && response.compareTo("true") == 0)
							{
								_MainPage.showMessage(_MainPage.getString(R.string.save_successfully));
								_MainPage.onBackPressed();
							}
							else
							{
								_MainPage.showMessage(_MainPage.getString(R.string.no_support_post));
							}
							// Runs after a "true" reply and after any other non-empty reply, so
							// the list is fetched again after each answered send.
							loadItems();
						}
						else
						{
							_MainPage.showMessage(_MainPage.getString(R.string.connection_failed));
						}
					}
				}, sendlist);
				webRequest.showWaitDialog();
				webRequest.start();
			}
		}
	};

	private void loadItems()
	{
		Vector<WebRequestParam> sendlist = new Vector<WebRequestParam>();
		sendlist.addElement(new WebRequestParam("phone", SettingsManager.getInstance(_MainPage).getStringValue("savedEmailLogin")));
		sendlist.addElement(new WebRequestParam("code", SettingsManager.getInstance(_MainPage).getStringValue("activeCode")));
		WebRequest webRequest = new WebRequest("https://api.englishapp.example/mapi/enroll/get", RequestSender._POST, _MainPage, new WebRequest.ResponseListener()
		{
			@Override
			public void gotResponse(RequestSender sender, String response)
			{
				sender.dismisWaitDialog();
				if (response != null && response.length() > 0)
				{
					try
					{
						// If parsing fails, _Items keeps its previous array and the refresh below
						// still runs.
						_Items = new JSONArray(response);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					// notifyDataSetChanged makes the ListView redraw, so it is posted to the UI
					// thread.
					_MainPage.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							_adapter.notifyDataSetChanged();
						}
					});
				}
				else
				{
					_MainPage.showMessage(_MainPage.getString(R.string.connection_failed));
				}
			}
		}, sendlist);
		webRequest.showWaitDialog();
		webRequest.start();
	}

	// Menu Adapter Class
	private class MenuSelectAdapter extends ArrayAdapter<Object>
	{
		public MenuSelectAdapter()
		{
			super(_MainPage, R.layout.messages_item);
		}

		@Override
		public int getCount()
		{
			// Counts from _Items rather than the ArrayAdapter's own storage, which is never filled
			// here.
			return _Items == null ? 0 : (_Items.length());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			JSONObject jsonObject = null;
			try
			{
				jsonObject = _Items.getJSONObject(position);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			TextView lblFullName, lblPhone, lblState;
			// Fonts and sizes are applied only when a row is first inflated; recycled rows already
			// carry them.
			if (convertView == null)
			{
				convertView = _MainPage.getLayoutInflater().inflate(R.layout.enroll_item, null);
				Typeface mFont = ConfigurationUtils.getLabelFont(_MainPage);
				ConfigurationUtils.initTypefacesAndSize((ViewGroup) convertView, mFont, ConfigurationUtils.START_SIZE * _textSizeDif);
				lblFullName = (TextView) convertView.findViewById(R.id.lblFullName);
				lblPhone = (TextView) convertView.findViewById(R.id.lblPhone);
				lblState = (TextView) convertView.findViewById(R.id.lblState);
			}
			else
			{
				lblFullName = (TextView) convertView.findViewById(R.id.lblFullName);
				lblPhone = (TextView) convertView.findViewById(R.id.lblPhone);
				lblState = (TextView) convertView.findViewById(R.id.lblState);
			}
			lblFullName.setText(Utils.getAttribute(jsonObject, "name"));
			// A status of 1 shows the first fixed label, and any other value shows the second.
			if (Utils.getAttributeInt(jsonObject, NameStrings.status) == 1)
			{
				lblState.setText("ثبت نام اولیه");
			}
			else
			{
				lblState.setText("ثبت نام تایید شده");
			}
			lblPhone.setText(Utils.getAttribute(jsonObject, NameStrings.recommendedUserPhone));

			return convertView;
		}
	}

}
