/*
 * Single-method callback that is handed a View when it is clicked.
 */
package com.welrivo.UI.widget.boxingMenu.interfaces;

import android.view.View;

public interface OnItemClickListener {
	public abstract void onClick(View v);
}
