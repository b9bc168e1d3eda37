/*
 * Two-step location picker in a dialog sized to 90% of the screen. It first lists provinces
 * (OstanInfo); tapping one replaces the list with that province's cities (CityInfo). Tapping a
 * city, or a province with id 0, stores the name and id and calls OnClose.doClose. _items is the
 * list shown, and the adapter reads it directly. _baseItems keeps the unfiltered list while the
 * search box narrows _items, and it is cleared whenever a new level is loaded. Back walks from the
 * city list to the province list when _finishOnback is false.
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
import android.widget.SearchView;
import android.widget.TextView;

import com.welrivo.utils.config.ConfigurationUtils;
import com.welrivo.utils.database.StorableObject;
import com.elvodor.R;
import com.elvodor.data.CityController;
import com.elvodor.data.CityInfo;
import com.elvodor.data.OstanController;
import com.elvodor.data.OstanInfo;

import java.util.Iterator;
import java.util.Vector;

@SuppressLint("NewApi")
public class CityDialogFull extends Dialog implements AdapterView.OnItemClickListener,
		SearchView.OnQueryTextListener {
	private ListAdapter _adapter;
	/**
	 * Unfiltered snapshot for the search. It is null until the first query on the current level.
	 */
	private Vector<StorableObject> _baseItems;

	private int _SelectedId;
	private String _SelectedText;
	
	private SearchView svCity;

	private Vector<StorableObject> _items = new Vector<StorableObject>();
	private ListView _listView;

	private Activity _context;

	/**
	 * When true, Back finishes the whole host Activity instead of stepping back a level or closing
	 * the dialog.
	 */
	public boolean _finishOnback = true;
	private TextView lblHead;

	public interface OnClose {
		public void doClose(CityDialogFull self);
	}

	private OnClose _onClose;
	private int _textColor;
	private float fSize;
	private OstanInfo _selectedOstan;

	public CityDialogFull(Activity context, OnClose onClose) {
		super(context);
		
		this._context = context;
		this._onClose = onClose;
		
		float ratio = ConfigurationUtils.getTextSizeDiferent(_context);
		fSize = ConfigurationUtils.START_SIZE * ratio;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_place);
		View llCity = findViewById(R.id.llCity);

		// For example, on a 1080×1920 screen the dialog panel becomes 972×1728 pixels.
		int mWidth = (int) (ConfigurationUtils.getScreenWidth(_context) * 0.9);
		int mHeight = (int) (ConfigurationUtils.getScreenHeight(_context) * 0.9);
		FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(mWidth, mHeight);
		llCity.setLayoutParams(lParams);

		lblHead = (TextView) findViewById(R.id.lblHead);

		_listView = (ListView) findViewById(R.id.lvPlace);
		_listView.setOnItemClickListener(this);

		svCity = (SearchView) findViewById(R.id.svPlace);

		// The SearchView's inner text field is looked up by its framework id, so its colour and
		// font can match the dialog.
		TextView editText = (TextView) svCity.findViewById(svCity.getContext()
				.getResources()
				.getIdentifier("android:id/search_src_text", null, null));
		editText.setTextColor(_context.getResources().getColor(
				R.color.default_text_color));
		Typeface font = ConfigurationUtils.getLabelFont(_context);
		editText.setTypeface(font);
		svCity.setOnQueryTextListener(this);

		_textColor = context.getResources().getColor(R.color.black);
		ConfigurationUtils.initTypefacesAndSize((ViewGroup) llCity, font, ConfigurationUtils.START_SIZE
				* ratio);

		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(true);

		ConfigurationUtils.setDimAmount(this);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter exists only from here on, so load() and the other notify calls must not run
		// before the dialog is created.
		_adapter = new ListAdapter();
		_listView.setAdapter(_adapter);

		load();
	}

	/**
	 * Reloads the province list ordered by name. It drops any search snapshot, so the next query
	 * filters the fresh list.
	 */
	public void load() {
		_baseItems = null;
		_items = OstanController.getInstance(_context).getItems("", "city_name");
		_adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View v, int position,
			long itemId) {
		StorableObject item = _items.elementAt(position);
		_baseItems = null;
		// The item's type tells the level: a province drills down, and anything else is treated as
		// a city.
		if (OstanInfo.class.isAssignableFrom(item.getClass())) {

			_selectedOstan = (OstanInfo) item;
			
			// Cities are selected by the province's _city_id used as ostan_id and sorted by name.
			_items = CityController
					.getInstance(_context).getItems("ostan_id=" + _selectedOstan._city_id, "city_name");
			_adapter.notifyDataSetChanged();

			// Clears the search text without submitting, so the new level starts unfiltered.
			svCity.setQuery("", false);
			svCity.setQueryHint(_context.getString(R.string.field_hint_search_city));
			lblHead.setText(_selectedOstan._city_name);
			
			// A province with id 0 has nothing to drill into and is returned as the selection
			// itself.
			if (_selectedOstan._city_id == 0) {
				_SelectedText = _selectedOstan._city_name;
				_SelectedId = _selectedOstan._city_id;
				_onClose.doClose(this);
			}
			
		} else {
			CityInfo city = (CityInfo) item;
			_SelectedText = city._city_name;
			_SelectedId = city._city_id;
			_onClose.doClose(this);
		}
	}

	@Override
	public void onBackPressed() {
		if (_finishOnback)
			_context.finish();
		else {
			// A chosen province means the city list is showing, so Back returns to the province
			// list instead of closing.
			if (_selectedOstan != null) {
				_selectedOstan = null;
				lblHead.setText(R.string.select_ostan);
				svCity.setQueryHint(_context.getString(R.string.field_hint_search_ostan));
				load();
			} else {
				super.onBackPressed();
			}
		}
	}

	public String getSelectedText() {
		// Joins the province name and the stored text with an Arabic comma. For example, province
		// "A" and city "B" give "A، B".
		return _selectedOstan._city_name + "، " + _SelectedText;
	}

	public int getSelectedId() {
		return _SelectedId;
	}

	@Override
	public boolean onQueryTextChange(String query) {
		// The first query on a level saves the full list, and each later query filters that saved
		// list, not the already narrowed one.
		if (_baseItems == null)
			_baseItems = _items;

		_items = new Vector<StorableObject>();
		for (StorableObject item : _baseItems) {
			if (OstanInfo.class.isAssignableFrom(item.getClass())) {
				// Case-sensitive substring match. An empty query matches every item, because
				// indexOf("") is 0.
				if (((OstanInfo) item)._city_name.indexOf(query) >= 0) {
					_items.addElement(item);
				}
			} else {
				if (((CityInfo) item)._city_name.indexOf(query) >= 0) {
					_items.addElement(item);
				}
			}
		}

		_context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_adapter.notifyDataSetChanged();

			}
		});
		// Returning false lets the SearchView apply its default handling as well.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	/**
	 * ArrayAdapter used only for its view plumbing: its own array stays empty, and count and rows
	 * come from _items.
	 */
	private class ListAdapter extends ArrayAdapter<StorableObject> {

		public ListAdapter() {
			super(_context, android.R.layout.simple_list_item_1);
		}

		@Override
		public int getCount() {
			return (_items == null ? 0 : _items.size());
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
			Typeface font = ConfigurationUtils.getLabelFont(_context);
			textView.setTypeface(font);
			// Size is in raw pixels, scaled by the device's text-size ratio computed in the
			// constructor.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fSize);
			textView.setTextColor(_textColor);

			StorableObject item = _items.elementAt(position);
			if (OstanInfo.class.isAssignableFrom(item.getClass())) {
				textView.setText(((OstanInfo) item)._city_name);
			} else
				textView.setText(((CityInfo) item)._city_name);
			return textView;
		}
	}
}
