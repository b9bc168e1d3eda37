/*
 * Dialog that lists education levels, fetched as a JSON array of objects with "name" and "id"
 * fields. It is sized to 90% of the screen like the location picker. The list is loaded in
 * onCreate after the adapter is attached. The adapter reads _items directly for its count and row
 * text. Tapping a row stores that object's name and id and calls OnClose.doClose, and the owner
 * then reads them through the getters.
 */
package com.elvodor.components;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welrivo.utils.config.ConfigurationUtils;
import com.elvodor.R;
import com.elvodor.data.SmalTableController;
import com.elvodor.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class EducationLevelDialog extends Dialog implements AdapterView.OnItemClickListener {
	private ListAdapter _adapter;

	private int _SelectedId;
	private String _SelectedText;

	/**
	 * Stays null until load() runs; the adapter's count treats null as an empty list.
	 */
	private JSONArray _items;
	private ListView _listView;

	private Activity _context;

	public interface OnClose {
		public void doClose(EducationLevelDialog self);
	}

	private OnClose _onClose;
	private int _textColor;
	private float fSize;

	public EducationLevelDialog(Activity context, OnClose onClose) {
		super(context);

		this._context = context;
		this._onClose = onClose;
		
		float ratio = ConfigurationUtils.getTextSizeDiferent(_context);
		fSize = ConfigurationUtils.START_SIZE * ratio;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_edu);
		View llCity = findViewById(R.id.llCity);

		int mWidth = (int) (ConfigurationUtils.getScreenWidth(_context) * 0.9);
		int mHeight = (int) (ConfigurationUtils.getScreenHeight(_context) * 0.9);
		FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(mWidth, mHeight);
		llCity.setLayoutParams(lParams);

		_listView = (ListView) findViewById(R.id.lvPlace);
		_listView.setOnItemClickListener(this);

		
		_textColor = context.getResources().getColor(R.color.black);
		ConfigurationUtils.initTypefacesAndSize((ViewGroup) llCity, ConfigurationUtils.getLabelFont(_context), ConfigurationUtils.START_SIZE
				* ratio);

		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(true);

		ConfigurationUtils.setDimAmount(this);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// load() notifies _adapter, so the adapter must exist before the first load.
		_adapter = new ListAdapter();
		_listView.setAdapter(_adapter);

		load();
	}

	public void load() {
		// The array comes from SmalTableController under the "fetch/ads_edu_level" key.
		_items =SmalTableController.getInstance(_context).getJArray("fetch/ads_edu_level");
		_adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View v, int position,
			long itemId) {
		// If the row cannot be read as a JSON object, the error is printed and doClose is skipped,
		// so nothing is selected.
		try {
			JSONObject item = _items.getJSONObject(position);
	
			_SelectedText = Utils.getAttribute(item, "name");
			_SelectedId = Utils.getAttributeInt(item, "id");
			
			_onClose.doClose(this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds the last value set by a row tap; before any tap it is null.
	 */
	public String getSelectedText() {
		return _SelectedText;
	}

	/**
	 * Before any tap this is 0, the default int value.
	 */
	public int getSelectedId() {
		return _SelectedId;
	}

	/**
	 * ArrayAdapter whose own list is never filled; getCount and getView work from _items.
	 */
	private class ListAdapter extends ArrayAdapter<String> {

		public ListAdapter() {
			super(_context, android.R.layout.simple_list_item_1);
		}

		@Override
		public int getCount() {
			return (_items == null ? 0 : _items.length());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			TextView textView;
			if (convertView != null) {
				textView = (TextView) convertView;
			} else {
				textView = (TextView) _context.getLayoutInflater().inflate(
						android.R.layout.simple_list_item_1, null);
			}
			Typeface font =  ConfigurationUtils.getLabelFont(_context);
			textView.setTypeface(font);
			// The size is in pixels, already scaled by the device ratio in the constructor.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fSize);
			textView.setTextColor(_textColor);

			// If getJSONObject throws, item stays null and is still passed to getAttribute for the
			// row text.
			JSONObject item = null;
			try {
				item = _items.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			textView.setText(Utils.getAttribute(item, "name"));
			return textView;
		}
	}
}
