/*
 * Single-method callback that is handed a clicked View and an int pos.
 */
package com.welrivo.UI.widget.boxingMenu.interfaces;

import android.view.View;

public interface OnMenuItemClickListener {
	public abstract void onMenuItemClick(View v, int pos);
}
