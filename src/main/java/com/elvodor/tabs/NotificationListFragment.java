/*
 * Loads the notification log from the server and shows it as a list of message rows. A POST
 * request carries the stored login phone, active code and push token. A non-empty reply is cached
 * in settings, and an empty reply falls back to that cached copy. The reply is parsed into the
 * shared _Items array, which the inner adapter reads directly for both its row count and each
 * row's content. When there is nothing to show, the list is hidden and a "no message" label is
 * shown instead.
 */
package com.elvodor.tabs;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrivo.network.RequestSender;
import com.welrivo.network.WebRequestParam;
import com.welrivo.utils.config.ConfigurationUtils;
import com.welrivo.utils.database.SettingsManager;
import com.welrivo.utils.helper.AsyncImageLoader;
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

@SuppressLint("ValidFragment")
public class NotificationListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * Hidden by noMessage when there is nothing to list.
	 */
	private ListView gvList;

	private BaseActivity _activity;

	/**
	 * Shared with MenuSelectAdapter. It stays null until a reply parses, so the adapter reports
	 * zero rows until then. A JSONException leaves the previous value in place.
	 */
	private JSONArray _Items;
	private MenuSelectAdapter _adapter;

	/**
	 * Binds to the static MainActivity._instance, which must already be set when the framework
	 * creates this fragment.
	 */
	public NotificationListFragment() {
		this(MainActivity._instance);
	}

	public NotificationListFragment(BaseActivity activity) {
		super(activity, R.layout.fragment_notification_list);
		_activity = activity;
	}

	@Override
	protected void loadViews(View rootView) {

		gvList = (ListView) rootView.findViewById(R.id.gvList);

		// The adapter is attached before the request starts, so the later notifyDataSetChanged
		// redraws an adapter that is already on the list.
		_adapter = new MenuSelectAdapter();
		gvList.setAdapter(_adapter);
		gvList.setOnItemClickListener(this);

		Vector<WebRequestParam> params = new Vector<WebRequestParam>();
		params.addElement(new WebRequestParam("phone",
				SettingsManager.getInstance(_activity).getStringValue("savedEmailLogin")));
		params.addElement(new WebRequestParam("code",
				SettingsManager.getInstance(_activity).getStringValue("activeCode")));
		params.addElement(new WebRequestParam("gcmRegId",
				SettingsManager.getInstance(_activity).getStringValue("token")));
		
		// The waiting dialog is shown just before start and dismissed at the top of gotResponse.
		WebRequest request = new WebRequest("https://api.learnapp.example/mapi/notification/log", RequestSender._POST, _activity,
				new WebRequest.ResponseListener() {
					@Override
					public void gotResponse(RequestSender requestSender, String result) {
						// This is dismissed first so that every path below, including the early
						// return, clears the dialog.
						requestSender.dismisWaitDialog();

						SettingsManager settingsManager = new SettingsManager(_activity);

						// cache the latest response, fall back to the cached one when offline
						if (result != null && result.length() > 0) {
							// The cache key is a fixed string. Each non-empty reply overwrites the
							// previous cached copy.
							settingsManager.saveString("http://api.learnapp.example/mapi/notification/log", result);
						} else {
							// This is reached only for a null or empty reply. If the cache is
							// empty as well, nothing can be shown.
							result = settingsManager.getStringValue("http://api.learnapp.example/mapi/notification/log");
							if (result == null || result.length() <= 0) {
								noMessage();
								return;
							}
						}

						try {
							// For example, a reply of "[]" parses to a zero-length array and takes
							// the noMessage branch. A non-array reply throws and also ends in
							// noMessage.
							_Items = new JSONArray(result);
							if (_Items != null && _Items.length() > 0) {
								// The view refresh is posted to the UI thread because the
								// adapter's views must only be touched there.
								_MainPage.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										_adapter.notifyDataSetChanged();
									}
								});

							} else {
								noMessage();
							}
						} catch (JSONException e) {
							noMessage();
							e.printStackTrace();
						}
					}
				}, params);
		request.showWaitDialog();
		request.start();
	}

	/**
	 * Switches to the empty state on the UI thread, so it can be called from the response
	 * callback.
	 */
	private void noMessage() {
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				gvList.setVisibility(View.GONE);
				_rootview.findViewById(R.id.lblMessageNoPost).setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Assumes the list's adapter is still the MenuSelectAdapter set in loadViews.
	 */
	public void refreshView() {
		((MenuSelectAdapter) gvList.getAdapter()).notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	/**
	 * Holds no items of its own. getCount and getView both read the fragment's _Items, so a
	 * notifyDataSetChanged after _Items changes is enough to refresh the rows.
	 */
	private class MenuSelectAdapter extends ArrayAdapter {

		public MenuSelectAdapter() {
			super(_MainPage, R.layout.messages_item);
		}

		@Override
		public int getCount() {
			if (_Items == null) {
				return 0;
			} else {
				return _Items.length();
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			TextView lblDate;
			TextView lblDes;

			ImageView imgSender;

			TextView title;

			JSONObject obj = null;

			try {
				// On failure obj stays null and is passed on to Utils.getAttribute as it is.
				obj = _Items.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Only newly inflated rows get fonts, hidden image and link button, and click
			// listeners. Recycled rows keep what they got when they were first created, so the
			// branch below only looks the views up again.
			if (convertView == null) {
				convertView = _MainPage.getLayoutInflater().inflate(R.layout.messages_item, null);
				// The text size is scaled by _textSizeDif times START_SIZE, then by 0.85.
				ConfigurationUtils.initTypefacesAndSize((ViewGroup) convertView,
						ConfigurationUtils.getCommonLabelFont(_MainPage, "Shabnam.ttf"),
						_textSizeDif * ConfigurationUtils.START_SIZE * 0.85f);
				lblDate = (TextView) convertView.findViewById(R.id.lblDate);
				title = (TextView) convertView.findViewById(R.id.title);
				lblDes = (TextView) convertView.findViewById(R.id.lblDes);

				imgSender = (ImageView) convertView.findViewById(R.id.imgSender);
				imgSender.setVisibility(View.INVISIBLE);

				Button btnLink = (Button) convertView.findViewById(R.id.btnLink);
				btnLink.setVisibility(View.GONE);

				// A tap on the date, the description or the whole row calls onBackPressed.
				lblDate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						_activity.onBackPressed();
					}
				});

				lblDes.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						_activity.onBackPressed();
					}
				});

				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						_activity.onBackPressed();
					}
				});

			} else {
				lblDate = (TextView) convertView.findViewById(R.id.lblDate);
				title = (TextView) convertView.findViewById(R.id.title);
				lblDes = (TextView) convertView.findViewById(R.id.lblDes);

				imgSender = (ImageView) convertView.findViewById(R.id.imgSender);

				Button btnLink = (Button) convertView.findViewById(R.id.btnLink);
			}

			lblDes.setText(Utils.getAttribute(obj, NameStrings.message));
			title.setText(Utils.getAttribute(obj, "title"));

			// A non-empty content_id becomes the last segment of the image URL and shows the
			// image. Otherwise picUrl keeps the null or empty id, the image is hidden, and the
			// loader still runs with that value.
			String id = Utils.getAttribute(obj, "content_id");
			String picUrl = id;
			if (id != null && id.length() > 0) {
				picUrl = "https://api.learnapp.example/mapi/../cdn/static/images/" + id;
				imgSender.setVisibility(View.VISIBLE);
			} else {
				imgSender.setVisibility(View.GONE);
			}
			new AsyncImageLoader(_activity, imgSender, picUrl).execute("");

			lblDate.setText(Utils.getAttribute(obj, "date"));

			return convertView;
		}

	}
}
