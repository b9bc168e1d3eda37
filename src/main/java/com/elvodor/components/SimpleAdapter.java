/*
 * Adapts a Vector of StorableObject to ArrayAdapter's one-line list rows, drawing each row's text
 * in the app label font at a fixed pixel size. The base adapter is given no items of its own, so
 * getCount and getItem supply the data from the vector, and the base row builder reads it through
 * them.
 */
package com.elvodor.components;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welrivo.utils.config.ConfigurationUtils;
import com.welrivo.utils.database.StorableObject;

import java.util.Vector;

public class SimpleAdapter extends ArrayAdapter {
	private Activity _context;
	private Vector<StorableObject> items;
	private float fSize;
	public SimpleAdapter(Vector<StorableObject> items, Activity context, float fFontSize) {
		super(context, android.R.layout.simple_list_item_1);
		this.items = items;
		this._context = context;
		// The font size is applied in pixels, not in sp.
		this.fSize = fFontSize;
	}
	@Override
	public int getCount() {
		return items.size();

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView txtview = (TextView) super.getView(position, convertView, parent);
		txtview.setTypeface(ConfigurationUtils.getLabelFont(_context));
		txtview.setTextSize(TypedValue.COMPLEX_UNIT_PX, fSize);
		return txtview;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {

		// Dropdown rows are built and styled the same way as regular rows.
		TextView txtview = (TextView) super.getView(position, convertView, parent);

		txtview.setTypeface(ConfigurationUtils.getLabelFont(_context));
		txtview.setTextSize(TypedValue.COMPLEX_UNIT_PX, fSize);
		return txtview;
	}
	@Override
	public Object getItem(int position) {
		// The base getView takes each row's text from this item, through its toString.
		return items.elementAt(position);
	}

}
