/*
 * Holds one row of the "marks" table. load reads the cursor by position in the order
 * getFieldsSelect lists: id, _id, checkedCount, UpdateD, hasSent.
 */
package com.elvodor.data;

import android.database.Cursor;

import com.welrivo.utils.database.StorableObject;

public class MarksInfo extends StorableObject
{
	public int _id;
	public String __id;
	public int _checkedCount;
	public String _UpdateD;
	/**
	 * Starts at 0, which the upload queries treat as not yet sent.
	 */
	public int _hasSent=0;

	@Override
	public void load(Cursor c) {
		int index = 0;

		_id = c.getInt(index++);
		__id = c.getString(index++);
		_checkedCount = c.getInt(index++);
		_UpdateD = c.getString(index++);
		_hasSent = c.getInt(index++);
	}

	@Override
	public StorableObject clone() {
		return new MarksInfo();
	}

	public String getFieldsSelect() {
		return "id"
				+ ",_id"
				+ ",checkedCount"
				+ ",UpdateD"
				+ ",hasSent";
	}
	
}
