/*
 * Single-method callback that is handed a View when it is long-clicked.
 */
package com.welrivo.UI.widget.boxingMenu.interfaces;

import android.view.View;

public interface OnItemLongClickListener {
	public void onLongClick(View v);
}
