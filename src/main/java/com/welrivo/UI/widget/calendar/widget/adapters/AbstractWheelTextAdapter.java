/*
 * Base for wheel adapters whose items are texts from getItemText. getItem inflates itemResourceId,
 * or makes a bare TextView when it is 0, then finds the TextView itemTextResourceId inside it, or
 * uses the view itself when that is 0, and sets its text and pixel size. Subclasses supply
 * getItemsCount and getItemText.
 */
package com.welrivo.UI.widget.calendar.widget.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A wheel adapter whose items are texts, shown in an item layout (or a plain TextView when none
 * is given).
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    protected Context context;
    protected int itemResourceId;
    protected int itemTextResourceId;
    /**
     * Applied with COMPLEX_UNIT_PX, so it is not scaled by screen density.
     */
    private int textSize = 24;

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        itemResourceId = itemResource;
        itemTextResourceId = itemTextResource;
    }

    /**
     * Only views created after this call use the new layout.
     */
    public void setItemResource(int itemResourceId) {
        this.itemResourceId = itemResourceId;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    /**
     * The size of the item texts, in pixels.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // WheelView.buildItems checks the range itself and asks for an empty item instead of
        // calling this.
        if (index < 0 || index >= getItemsCount())
            return null;
        View view = convertView;
        if (view == null)
            view = itemResourceId != 0 ? LayoutInflater.from(context).inflate(itemResourceId, parent, false)
                    : new TextView(context);
        // The found view, or the item view itself, must be a TextView, or the cast throws
        // ClassCastException.
        TextView text = (TextView) (itemTextResourceId != 0 ? view.findViewById(itemTextResourceId) : view);
        text.setText(getItemText(index));
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        return convertView != null ? convertView : new View(context);
    }

    /**
     * The items never change, so there is nothing to observe.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }
}
