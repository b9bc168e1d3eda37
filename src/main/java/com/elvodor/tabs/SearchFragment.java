/*
 * Searches categories on the server as the user types and lists their titles. Each text change
 * cancels the pending timer and the in-flight request, then schedules one search 400 ms later.
 * Clearing the text empties the list instead. doSearch normalizes and URL-encodes the keyword and
 * requests it. A non-empty response is parsed on the UI thread into _items, which the adapter
 * reads for both count and rows.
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
import com.welrivo.utils.config.ConfigurationUtils;
import com.welrivo.utils.string.StringUtils;
import com.elvodor.BaseActivity;
import com.elvodor.MainActivity;
import com.elvodor.R;
import com.elvodor.utils.Utils;
import com.elvodor.webRequest.WebRequest;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class SearchFragment extends BaseFragment implements SearchView.OnQueryTextListener, View.OnClickListener
{
	private SearchView svCat;
	private ListView lvCatResult;
	/**
	 * This is null until the first response or clear. The adapter treats null as zero rows.
	 */
	private JSONArray _items;
	private DefaultCatAdapter _adapter;
	/**
	 * A new timer is made for each keystroke and cancelled by the next one.
	 */
	private Timer _Timer;
	/**
	 * This holds the latest request so a newer keystroke can cancel it.
	 */
	private WebRequest webRequest;

	public SearchFragment()
	{
		this(MainActivity._instance);
	}

	public SearchFragment(BaseActivity mainPage)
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
			if (_items == null)
				return 0;
			return _items.length();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			TextView v = null;
			// A recycled row is reused as is. Only new rows get right alignment and the label
			// font.
			if (convertView == null)
			{
				v = (TextView) _MainPage.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, null);
				v.setGravity(Gravity.RIGHT);
				v.setTypeface(ConfigurationUtils.getLabelFont2(_MainPage));
			}
			else
				v = (TextView) convertView;

			try
			{
				JSONObject obj = _items.getJSONObject(position);
				// Each row shows the object's "cat_title" and keeps the object itself as the view
				// tag.
				v.setText(Utils.getAttribute(obj, "cat_title"));
				v.setTag(obj);
				v.setOnClickListener(SearchFragment.this);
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
		doSearch(newText);
		// Returning false lets the SearchView go on with its default handling of submit.
		return false;
	}

	@Override
	public boolean onQueryTextChange(final String newText)
	{
		// Cancelling first means only the last keystroke within 400 ms triggers a request. For
		// example, if "a" and then "ab" are typed 100 ms apart, only "ab" is searched, 400 ms
		// after the second key.
		if (_Timer != null)
			_Timer.cancel();
		if(webRequest != null)
			webRequest.setCancel(true);

		if (newText != null && newText.length() > 0)
		{
			// debounce typing before hitting the server
			_Timer = new Timer();
			// The TimerTask runs doSearch on the timer's background thread. The list is touched
			// only later, inside runOnUiThread.
			_Timer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					doSearch(newText);
				}
			}, 400);
		}
		else
		{
			// An empty array is set rather than null, and the adapter is notified on the UI
			// thread.
			_MainPage.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					_items = new JSONArray();
					_adapter.notifyDataSetChanged();
				}
			});
		}
		return false;
	}

	private void doSearch(final String keyword)
	{
		// The keyword is normalized first and then URL-encoded, so it can be appended directly to
		// the request path.
		String kw = StringUtils.getNormalString(keyword);
		kw = StringUtils.getEncodeUrl(kw);
		webRequest = new WebRequest("https://api.vocabsite.example/mapi/content/search/" + kw, _MainPage, new WebRequest.ResponseListener()
		{
			@Override
			public void gotResponse(RequestSender reqSender, final String result)
			{
				// A null or empty response leaves the current list unchanged.
				if (result != null && result.length() > 0)
				{
					_MainPage.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								// If parsing fails, _items keeps its previous value, yet the
								// adapter is still notified.
								_items = new JSONArray(result);
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
							_adapter.notifyDataSetChanged();
						}
					});
				}
			}
		});
		webRequest.start();
	}

	@Override
	public void onClick(View v)
	{
		JSONObject obj = (JSONObject) v.getTag();
	}
}
