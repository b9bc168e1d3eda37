/*
 * Holds an id, a display title and an arbitrary tag for one row; toString returns the title.
 */
package com.welrivo.UI.widget.adapter;

public class SimpleItem {

	public int _Id;
	public String _Title;
	public Object _Tag;
	
	public SimpleItem(int id, String title, Object tag) {
		_Id = id;
		_Title = title;
		_Tag = tag;
	}
	
	public String toString() {
		return _Title;
	}
	
}
