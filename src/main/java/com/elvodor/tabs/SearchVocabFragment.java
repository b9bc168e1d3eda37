/*
 * Downloads one fixed list with a POST request when the views load and filters it locally as the
 * user types. A successful response is cached in SettingsManager under the request URL. When a
 * response is empty, the cached copy is used instead. Filtering keeps every item whose "title"
 * contains the lowercased query. Tapping a row shows that item's description in a message box.
 */
package com.elvodor.tabs;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.welrivo.network.RequestSender;
import com.welrivo.network.WebRequestParam;
import com.welrivo.utils.config.ConfigurationUtils;
import com.welrivo.utils.database.SettingsManager;
import com.welrivo.utils.string.StringUtils;
import com.elvodor.BaseActivity;
import com.elvodor.MainActivity;
import com.elvodor.R;
import com.elvodor.utils.Utils;
import com.elvodor.webRequest.WebRequest;

import java.util.Locale;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class SearchVocabFragment extends BaseFragment implements SearchView.OnQueryTextListener, View.OnClickListener, WebRequest.ResponseListener
{
	private SearchView svCat;
	private ListView lvCatResult;
	/**
	 * This is the list the adapter shows. It holds the whole download until the first search, then
	 * only the filtered matches.
	 */
	private JSONArray _Items;
	/**
	 * This is set from _Items on the first search and used afterward as the source for every
	 * filter.
	 */
	private JSONArray _BaseItems;
	private DefaultCatAdapter _adapter;
	/**
	 * This string is both the request address and the cache key in SettingsManager.
	 */
	private String _URL;

	public SearchVocabFragment()
	{
		this(MainActivity._instance);
	}

	public SearchVocabFragment(BaseActivity mainPage)
	{
		super(mainPage, R.layout.fragment_search);
	}

	@Override
	protected void loadViews(View v)
	{
		lvCatResult = (ListView) v.findViewById(R.id.lvCatResult);
		_adapter = new DefaultCatAdapter();
		lvCatResult.setAdapter(_adapter);

		svCat = (SearchView) v.findViewById(R.id.svCat);
		svCat.setOnQueryTextListener(this);
		svCat.setIconified(false);

		Vector<WebRequestParam> params = new Vector<WebRequestParam>();
		_URL = "https://api.vocabsite.example/mapi/fetch/workouts/135";
		WebRequest webRequest = new WebRequest(_URL, RequestSender._POST, _MainPage, this, params);
		// The wait dialog is dismissed in gotResponse.
		webRequest.showWaitDialog();
		webRequest.start();
	}

	@Override
	protected Typeface getFont()
	{
		return ConfigurationUtils.getLabelFont2(_MainPage);
	}

	private class DefaultCatAdapter extends ArrayAdapter
	{
		public DefaultCatAdapter()
		{
			super(_MainPage, android.R.layout.simple_list_item_1);
		}

		@Override
		public int getCount()
		{
			if (_Items == null)
				return 0;
			return _Items.length();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			TextView v = null;
			if (convertView == null)
			{
				v = (TextView) _MainPage.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, null);
				v.setGravity(Gravity.RIGHT);
				// New rows use the same label font that getFont returns.
				v.setTypeface(getFont());
			}
			else
				v = (TextView) convertView;

			try
			{
				JSONObject obj = _Items.getJSONObject(position);
				v.setText(Utils.getAttribute(obj, "title"));
				v.setTag(obj);
				v.setOnClickListener(SearchVocabFragment.this);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			return v;
		}
	}

	@Override
	public boolean onQueryTextSubmit(final String newText)
	{
		// Submit and each text change run the same local filter, so the list updates on every
		// keystroke without a network call.
		return doSearch(newText);
	}

	@Override
	public boolean onQueryTextChange(final String newText)
	{
		return doSearch(newText);
	}

	private boolean doSearch(String newText)
	{
		// Before the download arrives there is nothing to filter, so input is ignored.
		if (_Items == null)
			return false;

		// Lowercasing with Locale.US keeps matching independent of the device's language. For
		// example, the query "Run" becomes "run" and matches the title "Morning Run".
		String kw = StringUtils.getNormalString(newText).toLowerCase(Locale.US);

		// keep the full downloaded list so every search filters from it
		if (_BaseItems == null)
			_BaseItems = _Items;
		// A fresh array is built on every call. An empty query matches every title, because
		// contains("") is true.
		_Items = new JSONArray();
		for (int i = 0; i < _BaseItems.length(); i++)
		{
			try
			{
				JSONObject obj = _BaseItems.getJSONObject(i);
				if (Utils.getAttribute(obj, "title").toLowerCase(Locale.US).contains(kw))
					_Items.put(obj);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		_adapter.notifyDataSetChanged();
		return false;

	}

	@Override
	public void onClick(View v)
	{
		JSONObject obj = (JSONObject) v.getTag();
		// The description becomes the message and the title becomes the heading.
		_MainPage.showMessageBox(Utils.getAttribute(obj, "description"), Utils.getAttribute(obj, "title"), null);
	}

	@Override
	public void gotResponse(RequestSender reqSender, String result)
	{
		// reqSender can be null here, so the dialog is dismissed only when there is one.
		if (reqSender != null)
			reqSender.dismisWaitDialog();

		// fall back to the cached copy when the request returned nothing
		if (result == null || result.length() <= 0)
		{
			// The cache is read under the same URL key that a successful response is saved with.
			result = SettingsManager.getInstance(_MainPage).getStringValue(_URL);
			if (result == null || result.length() <= 0)
			{
				noMessage();
				return;
			}
		}

		try
		{
			// The list is assigned on the calling thread, and only the adapter notification is
			// posted to the UI thread.
			_Items = new JSONArray(result);
			_MainPage.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					_adapter.notifyDataSetChanged();
				}
			});
			// Saving happens after parsing succeeds, so only text that parses as a JSON array
			// reaches the cache.
			SettingsManager.getInstance(_MainPage).saveString(_URL, result);
		}
		catch (JSONException e)
		{
			noMessage();
		}
	}

	private void noMessage()
	{

	}
}
