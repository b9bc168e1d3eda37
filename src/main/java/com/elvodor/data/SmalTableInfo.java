/*
 * Represents one row of the shared small-table store: load fills id, tableName and the raw JSON
 * text in getFieldsSelect order, while the parsed JSON fields are set only by the caller.
 */
package com.elvodor.data;

import android.database.Cursor;

import com.welrivo.utils.database.StorableObject;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmalTableInfo extends StorableObject 
{
	public int _id;
	public String _tableName;
	public String _fieldsValues;
	public JSONObject _fieldsValuesObject;
	public JSONArray _fieldsValuesArray;
	
	@Override
	public void load(Cursor cur)
	{
		_id = cur.getInt(0);
		_tableName = cur.getString(1);
		_fieldsValues = cur.getString(2);
	}

	@Override
	public StorableObject clone()
	{
		// Copies the three stored columns but not the parsed JSON objects.
		SmalTableInfo sampleItem = new SmalTableInfo();
		sampleItem._id = this._id;
		sampleItem._fieldsValues = this._fieldsValues;
		sampleItem._tableName = this._tableName;
		return sampleItem;
	}

	@Override
	public String getFieldsSelect() 
	{		
		return "id,tableName,fieldsValues";
	}
}
