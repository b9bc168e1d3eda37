/*
 * Shows a Vector of StorableObject records as list or spinner rows, one inflated layout per
 * record, with the record's toString text in the tvSimple TextView. getView and getDropDownView
 * both pass the record at the given position to makeView and differ only in the layout id. The
 * whole record is stored as the row's tag, so click handlers can get it back from the view. Unlike
 * the title-based array adapter, no text size or padding is set here.
 */
package com.welrivo.UI.widget.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welrivo.R;
import com.welrivo.utils.config.ConfigurationUtils;
import com.welrivo.utils.database.StorableObject;

import java.util.Vector;

/**
 * This is a simplified Database adapter that helps you non-geeks :)
 * you should implet this and return tag as StorableObject (abstract class in Arman Mobile 
 * Framework). This will be passed to the onClickListener of your
 * view.
 */
public class SimpleDatabaseAdapter extends ArrayAdapter<Object>{

	private Activity context;
	private Vector<StorableObject> _Items = new Vector<StorableObject>();
	/**
	 * These are protected, so subclasses can swap the layouts after construction; any layout used
	 * must contain tvSimple.
	 */
	protected int resource_id = R.layout.layout_simple_adapter;
	protected int dropdown_resource_id = R.layout.layout_simple_adapter;
	
	public SimpleDatabaseAdapter(Activity context, Vector<StorableObject> items) {
		super(context, android.R.layout.simple_list_item_single_choice);
		this.context = context;
		_Items = items;
	}
	
	public SimpleDatabaseAdapter(Activity context, Vector<StorableObject> items, int resource_id) {
		super(context, android.R.layout.simple_list_item_single_choice);
		this.context = context;
		_Items = items;
		this.resource_id = resource_id;
	}
	
	public SimpleDatabaseAdapter(Activity context, Vector<StorableObject> items, int resource_id, int dropdown_resource_id) {
		super(context, android.R.layout.simple_list_item_single_choice);
		this.context = context;
		_Items = items;
		this.resource_id = resource_id;
		this.dropdown_resource_id = dropdown_resource_id;
	}

	@Override
	public int getCount() {
		return _Items.size();
	}

	@Override
	public Object getItem(int position) {
		return _Items.elementAt(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so each call inflates a new row.
		return  makeView(_Items.elementAt(position), resource_id);
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return makeView(_Items.elementAt(position), dropdown_resource_id);
	}

	protected View makeView(StorableObject item, int layoutResId) {
		
		final LayoutInflater inflater = context.getLayoutInflater();
		final View layout = inflater.inflate(layoutResId, null);
		final TextView tvResult = (TextView) layout.findViewById(R.id.tvSimple);
		
		// The row label is whatever the record's toString returns.
		tvResult.setText(item.toString());
		tvResult.setTypeface(ConfigurationUtils.getLabelFont(context));
		
		// Only the root view carries the tag; the text view's tag is left unset.
		layout.setTag(item);
		
		return layout;
	}
	
}
