/*
 * Single-method callback that is handed a long-clicked View and an int pos.
 */
package com.welrivo.UI.widget.boxingMenu.interfaces;

import android.view.View;

public interface OnMenuItemLongClickListener {
	public abstract void onMenuItemLongClick(View v, int pos);
}
