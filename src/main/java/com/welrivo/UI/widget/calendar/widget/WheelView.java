/*
 * Vertical LinearLayout that rebuilds its three rows from the adapter whenever the adapter, the
 * cyclic flag or the current item changes. The middle row is opaque and tinted; its neighbours are
 * faded. A GestureDetector turns scrolls, flings and taps into item steps. Each change goes
 * through setCurrentItem, which wraps or clamps the index and then notifies the listeners in the
 * order they were added. A row's height is a third of the view's height.
 */
package com.welrivo.UI.widget.calendar.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.welrivo.UI.widget.calendar.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of items: the current item in the middle with its neighbours above and below. Dragging
 * or flinging it turns it item by item, and a tap on a neighbour turns to it; cyclic wheels go
 * round past their ends.
 */
public class WheelView extends LinearLayout {

	/**
	 * The row loop builds 2*(VISIBLE_ITEMS/2)+1 rows, which equals VISIBLE_ITEMS only when it is
	 * odd; 4 would build 5 rows.
	 */
	private static final int VISIBLE_ITEMS = 3;

	private WheelViewAdapter viewAdapter;
	private boolean cyclic;
	private int currentItem;
	/**
	 * Scroll distance in pixels not yet turned into a whole item step.
	 */
	private float dragged;
	private final GestureDetector gestures;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				dragged = 0;
				// Returning true on down keeps the rest of the gesture coming to this view.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				dragged += distanceY;
				// distanceY is positive when the finger moves up, which moves to later items. With
				// rows 50 px high, 120 px gives 2 steps and keeps 20; the cast truncates toward
				// zero, so -120 gives -2 and keeps -20.
				int steps = (int) (dragged / getItemHeight());
				if (steps != 0) {
					dragged -= steps * getItemHeight();
					setCurrentItem(currentItem + steps);
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Velocity is in px/s, negated so that an upward fling moves forward. With rows 50
				// px high, -1000 gives 1000/200 = +5 items, and anything slower than 200 px/s
				// moves nothing.
				setCurrentItem(currentItem + (int) (-velocityY / (4 * getItemHeight())));
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// The top row gives -1, the middle 0 and the bottom +1. In a 150 px view a tap at
				// y=120 gives 120/50 = 2, minus 1, so +1.
				int row = (int) (e.getY() / getItemHeight()) - VISIBLE_ITEMS / 2;
				setCurrentItem(currentItem + row);
				return true;
			}
		});
	}

	private float getItemHeight() {
		// The max keeps the divisions above from being by zero before layout, when the height is
		// still 0.
		return Math.max(1, getHeight() / (float) VISIBLE_ITEMS);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestures.onTouchEvent(event) || super.onTouchEvent(event);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		buildItems();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		buildItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		// With no adapter or no items, currentItem stays as it is and no listener hears anything.
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		if (count == 0)
			return;
		if (cyclic)
			index = ((index % count) + count) % count;
		else
			index = Math.max(0, Math.min(count - 1, index));
		// An index clamped to where it already was rebuilds nothing and notifies no one.
		if (index == currentItem)
			return;
		int old = currentItem;
		currentItem = index;
		// Rebuilt before the listeners run, so they see the new rows.
		buildItems();
		for (OnWheelChangedListener listener : changingListeners)
			listener.onChanged(this, old, currentItem);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/**
	 * Shows the current item between its neighbours; past the ends of a wheel that is not cyclic
	 * an empty item stands in.
	 */
	private void buildItems() {
		removeAllViews();
		if (viewAdapter == null)
			return;
		int count = viewAdapter.getItemsCount();
		for (int row = -(VISIBLE_ITEMS / 2); row <= VISIBLE_ITEMS / 2; row++) {
			int index = currentItem + row;
			if (cyclic && count > 0)
				index = ((index % count) + count) % count;
			// On a wheel that is not cyclic, the neighbours of the first and last items come from
			// getEmptyItem.
			View item = index >= 0 && index < count ? viewAdapter.getItem(index, null, this)
					: viewAdapter.getEmptyItem(null, this);
			item.setAlpha(row == 0 ? 1f : 0.4f);
			if (row == 0)
				item.setBackgroundColor(Color.argb(40, 21, 101, 192));
			// Height 0 with weight 1 gives each row an equal share, which matches getItemHeight.
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
	}
}
