/*
 * Shows a Vector of SimpleItem entries as list or spinner rows, each a freshly inflated layout
 * whose tvSimple TextView displays the item's title. getView and getDropDownView both hand the
 * item at the requested position to makeView and differ only in the layout id they pass. getCount
 * and getItem read the same vector the caller supplied, which is held by reference rather than
 * copied. The layout given to the superclass constructor is not used by these overridden methods.
 */
package com.welrivo.UI.widget.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welrivo.R;
import com.welrivo.utils.config.ConfigurationUtils;
import com.welrivo.utils.convertors.Convertor;

import java.util.Vector;

/**
 * This is a simplified Array adapter that helps you non-geeks :)
 */
public class SimpleArrayAdapter extends ArrayAdapter<Object>{

	private Activity context;
	/**
	 * The constructors replace this with the caller's vector, so the empty initial vector is never
	 * read; a null argument would make getCount throw.
	 */
	private Vector<SimpleItem> _Items = new Vector<SimpleItem>();
	private int resource_id = R.layout.layout_simple_adapter;
	/**
	 * Both ids default to the same layout, so dropdown rows match the closed rows unless the
	 * four-argument constructor is used.
	 */
	private int dropdown_resource_id = R.layout.layout_simple_adapter;
	
	public SimpleArrayAdapter(Activity context, Vector<SimpleItem> items) {
		super(context, android.R.layout.simple_list_item_single_choice);
		this.context = context;
		_Items = items;
	}
	
	public SimpleArrayAdapter(Activity context, Vector<SimpleItem> items, int resource_id) {
		super(context, android.R.layout.simple_list_item_single_choice);
		this.context = context;
		_Items = items;
		this.resource_id = resource_id;
	}
	
	public SimpleArrayAdapter(Activity context, Vector<SimpleItem> items, int resource_id, int dropdown_resource_id) {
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
		return makeView(_Items.elementAt(position), resource_id);
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return makeView(_Items.elementAt(position), dropdown_resource_id);
	}

	/**
	 * Any layoutResId passed here must contain a TextView with id tvSimple; otherwise findViewById
	 * returns null and setText throws.
	 */
	protected View makeView(SimpleItem item, int layoutResId) {
		
		final LayoutInflater inflater = context.getLayoutInflater();
		final View layout = inflater.inflate(layoutResId, null);
		final TextView tvResult = (TextView) layout.findViewById(R.id.tvSimple);
		
		tvResult.setText(item._Title);
		tvResult.setTypeface(ConfigurationUtils.getLabelFont(context));
		// 14 dp is converted to pixels and applied in COMPLEX_UNIT_PX, so the size is not scaled a
		// second time.
		tvResult.setTextSize(TypedValue.COMPLEX_UNIT_PX, Convertor.dp2px(14, context));
		// These are raw pixels, not dp.
		tvResult.setPadding(5, 5, 5, 5);
		
		// The tag is set on both the row and its text view, so a listener attached to either one
		// can read it.
		layout.setTag(item._Tag);
		tvResult.setTag(item._Tag);
		
		return layout;
	}
	
}
