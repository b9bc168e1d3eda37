/*
 * Shows the stories of one level as a list, read from "story.json" into a static JSONObject that
 * is parsed once and then shared by every instance, with each level's array stored under the key
 * `_level`. Rows up to `_lastReadIndex` are drawn unlocked. That index comes from the setting
 * "LAST_INDEX" plus the level. When it is zero or less, it is instead the number of this level's
 * stories found in the "STORY_LOG_OBJECT" log. Tapping an unlocked row opens a StoryFragment.
 * Tapping the row at the index also advances the index and saves it.
 */
package com.elvodor.tabs;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welrivo.utils.config.ConfigurationUtils;
import com.welrivo.utils.database.SettingsManager;
import com.welrivo.utils.file.FileUtils;
import com.elvodor.BaseActivity;
import com.elvodor.MainActivity;
import com.elvodor.R;
import com.elvodor.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class StoryListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private ListView gvList;

	private MenuSelectAdapter _adapter;
	/**
	 * Highest unlocked position: rows at or below it are drawn enabled and accept clicks, rows
	 * above are grayed and ignored.
	 */
	private int _lastReadIndex = 0;
	public String _level;
	private JSONArray _Items;
	/**
	 * Pixel width given to every row title, fixed in loadViews before the adapter can inflate any
	 * row.
	 */
	private float _titleW;

	private class MenuSelectAdapter extends ArrayAdapter<String> {

		public MenuSelectAdapter() {
			super(_MainPage, R.layout.messages_item);
		}

		@Override
		public int getCount() {
			// Zero until getData has set `_Items`, so the list shows nothing while the file is
			// missing, unparsed or lacks this level.
			if (_Items == null) {
				return 0;
			} else {
				return _Items.length();
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			JSONObject jsonObj = null;
			try {
				jsonObj = _Items.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			TextView lblTitle;
			ImageView iv;
			// Only freshly inflated rows get fonts and title width applied; recycled rows already
			// carry them and just need their child views looked up.
			if (convertView == null) {
				convertView = _MainPage.getLayoutInflater().inflate(R.layout.lay_story_item, null);
				ConfigurationUtils.initTypefacesAndSize((ViewGroup) convertView, ConfigurationUtils.getLabelFont(_MainPage), ConfigurationUtils.START_SIZE * _textSizeDif);
				lblTitle = (TextView) convertView.findViewById(R.id.lblTitle);
				iv = (ImageView) convertView.findViewById(R.id.iv);
				LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) lblTitle.getLayoutParams();
				lp.width = (int) _titleW;
				lblTitle.setLayoutParams(lp);
			} else {
				lblTitle = (TextView) convertView.findViewById(R.id.lblTitle);
				iv = (ImageView) convertView.findViewById(R.id.iv);
			}
			// stories up to the last read one are unlocked
			if (position <= _lastReadIndex) {
				// With `_lastReadIndex` 2, rows 0 to 2 get the normal background and book icon,
				// and rows 3 onward the gray ones.
				lblTitle.setBackgroundResource(R.drawable.btn_bg);
				lblTitle.setTextColor(_MainPage.getResources().getColor(R.color.default_text_color));
				iv.setBackgroundResource(R.drawable.book_on);
			} else {
				lblTitle.setBackgroundResource(R.drawable.btn_bg_gray);
				lblTitle.setTextColor(_MainPage.getResources().getColor(R.color.black));
				iv.setBackgroundResource(R.drawable.book_off);
			}
			lblTitle.setText(Utils.getAttribute(jsonObj, "title"));
			return convertView;
		}
	}

	/**
	 * Static, so after the first successful parse later instances, for any level, skip reading the
	 * file again.
	 */
	private static JSONObject fileObj;

	public StoryListFragment(BaseActivity mainPage, String level) {
		super(mainPage, R.layout.fragment_story_list);
		_level = level;
	}

	@Override
	protected void loadViews(View view) {
		_lastReadIndex = SettingsManager.getInstance(_MainPage).getIntegerValue("LAST_INDEX" + _level);
		// A stored value below zero is clamped to 0, so at least the first story is always
		// unlocked.
		if (_lastReadIndex < 0) {
			_lastReadIndex = 0;
		}
		_titleW = ConfigurationUtils.getScreenWidth(_MainPage) * .74f;
		gvList = (ListView) view.findViewById(R.id.gvList);
		_adapter = new MenuSelectAdapter();
		gvList.setAdapter(_adapter);
		gvList.setOnItemClickListener(this);
		
		// Runs after the adapter is attached because getData ends by calling notifyDataSetChanged
		// on `_adapter`.
		getData();
	}

	private void getData() {
		// Without the stories (not downloaded, or not parsed) fileObj stays null and the list
		// stays empty.
		if (fileObj == null) {
			String str;
			try {
				str = FileUtils.readText("story.json", _MainPage);
				if (str != null)
					fileObj = new JSONObject(str);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (fileObj == null) return;
		try {
			// If this level's key is absent, the exception is only logged and `_Items` stays as it
			// was.
			_Items = fileObj.getJSONArray(_level);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (_Items == null) return;
		
		// without a saved index, count the stories already present in the read log
		if (_lastReadIndex <= 0) {
			String log = SettingsManager.getInstance(_MainPage).getStringValue("STORY_LOG_OBJECT");
			if (log != null) {
				try {
					JSONArray logObj = new JSONArray(log);
					// Counts matches, not positions: with stories a, b, c and a log holding b and
					// c, the index becomes 2. The break keeps duplicate log entries for one story
					// from counting twice.
					for (int i = 0; i < _Items.length(); i++) {
						JSONObject obj = _Items.getJSONObject(i);
						String id = Utils.getAttribute(obj, "id");
						for (int j = 0; j < logObj.length(); j++) {
							JSONObject logitem = logObj.getJSONObject(j);
							String storyId = Utils.getAttribute(logitem, "story");
							if (id.compareTo(storyId) == 0) {
								_lastReadIndex++;
								break;
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		_adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Locked rows do nothing. Tapping the frontier row, e.g. row 3 when the index is 3, raises
		// the index to 4, redraws and saves it before the story opens.
		if (position > _lastReadIndex) return;
		if (position == _lastReadIndex) {
			_lastReadIndex++;
			_adapter.notifyDataSetChanged();
			SettingsManager.getInstance(_MainPage).saveInteger("LAST_INDEX" + _level, _lastReadIndex);
		}
		try {
			JSONObject obj = _Items.getJSONObject(position);
			// The cast requires the hosting activity to be a MainActivity.
			BaseFragment fragment = new StoryFragment((MainActivity) _MainPage, obj);
			_MainPage.addFragment(fragment, "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void refreshView() {
		((MenuSelectAdapter) gvList.getAdapter()).notifyDataSetChanged();
	}
}
